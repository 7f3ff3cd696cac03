/*
 * Gives hologram buttons per-player pages. Each player has a current page per hologram, and
 * clicking a button's Interaction entity either changes that page or runs a command. renderPage
 * shows a page by briefly loading its text into each shared text display, sending only that player
 * the changed entity data, and restoring the public text. Renders triggered by tracking are queued
 * and run at the end of the server tick. refreshViews re-renders stored pages after a hologram
 * changes, and page and click state are dropped on logout.
 */
package dev.ralvelix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Interaction;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class HologramButtonHandler {
    /**
     * Player UUID to hologram name to page index; a missing entry means page 0.
     */
    private static final Map<UUID, Map<String, Integer>> PLAYER_PAGES = new HashMap<>();
    /**
     * Player UUID to the player's f_19797_ value at the last accepted click, used to ignore a
     * second click with the same value.
     */
    private static final Map<UUID, Integer> LAST_BUTTON_CLICK_TICK = new HashMap<>();
    /**
     * Concurrent queue of render tasks drained on the server tick, with PENDING_PAGE_KEYS holding
     * the "uuid:name" keys that already have a task queued.
     */
    private static final Queue<Runnable> PENDING_PAGE_RENDER = new ConcurrentLinkedQueue<>();
    private static final Set<String> PENDING_PAGE_KEYS = ConcurrentHashMap.newKeySet();

    private HologramButtonHandler() {
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only main-hand clicks on an Interaction entity by a ServerPlayer are handled; everything
        // else returns untouched.
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getTarget() instanceof Interaction interaction)
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        for (String name : HologramData.get(player.m_20194_()).names()) {
            // Only this hologram's buttons carry its group tag. A button of "spawn_2" also has a
            // tag that starts with the prefix of "spawn".
            if (!interaction.m_19880_().contains(HologramData.buttonGroupTag(name))) continue;
            // Button tags look like <buttonGroupTag>_<index>; a tag ending in _2 gives index 2,
            // the third button of the player's current page.
            String prefix = HologramData.buttonGroupTag(name) + "_";
            for (String tag : interaction.m_19880_()) {
                if (!tag.startsWith(prefix)) continue;
                int index;
                // A non-numeric suffix ends the whole handler without cancelling the event.
                try { index = Integer.parseInt(tag.substring(prefix.length())); }
                catch (NumberFormatException ignored) { return; }
                HologramData.Hologram hologram = HologramData.get(player.m_20194_()).get(name);
                // An unknown hologram or an index outside the hologram's maximum button slots also
                // returns without cancelling.
                if (hologram == null || index < 0 || index >= hologram.maxButtonCount()) return;
                // Clamped, as the hologram may have fewer pages than when the page was stored.
                int currentPage = Math.min(PLAYER_PAGES.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>()).getOrDefault(name, 0), hologram.pageCount() - 1);
                List<HologramData.HologramButton> currentButtons = hologram.buttons().stream()
                        .filter(button -> button.page() == currentPage).toList();
                // Run at most one button action per player tick.
                event.setCanceled(true);
                // From here the event stays cancelled even when this page has no button in the
                // slot or the click repeats.
                if (index >= currentButtons.size()) return;
                int lastClickTick = LAST_BUTTON_CLICK_TICK.getOrDefault(player.m_20148_(), Integer.MIN_VALUE);
                // A click with the same f_19797_ value as the last accepted one is ignored.
                if (lastClickTick == player.f_19797_) return;
                LAST_BUTTON_CLICK_TICK.put(player.m_20148_(), player.f_19797_);
                HologramData.HologramButton button = currentButtons.get(index);
                if (button.action().equals("next") || button.action().equals("previous") || button.action().equals("page")) {
                    // Navigation is relative to the button's own page: with 3 pages, next on page
                    // 2 gives min(2, 3) = 2 and previous on page 0 gives max(0, -1) = 0, so both
                    // stay in range; page jumps to targetPage.
                    int destination = switch (button.action()) {
                        case "next" -> Math.min(hologram.pageCount() - 1, button.page() + 1);
                        case "previous" -> Math.max(0, button.page() - 1);
                        default -> button.targetPage();
                    };
                    // The player's map exists here because computeIfAbsent above created it.
                    PLAYER_PAGES.get(player.m_20148_()).put(name, destination);
                    renderPage(player, name, hologram, destination);
                } else if (button.action().equals("player")) {
                    // player runs the expanded command with the source taken from the player,
                    // server with the source taken from the server; any other action value only
                    // consumes the click.
                    player.m_20194_().m_129892_().m_230957_(player.m_20203_(), expand(button.command(), player));
                } else if (button.action().equals("server")) {
                    player.m_20194_().m_129892_().m_230957_(player.m_20194_().m_129893_(), expand(button.command(), player));
                }
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity target = event.getTarget();
        for (String name : HologramData.get(player.m_20194_()).names()) {
            // Matches either a line display (groupTag) or a button entity (buttonGroupTag) of this
            // hologram.
            if (target.m_19880_().contains(HologramData.groupTag(name)) || target.m_19880_().contains(HologramData.buttonGroupTag(name))) {
                HologramData.Hologram hologram = HologramData.get(player.m_20194_()).get(name);
                if (hologram == null) continue;
                // The page read now is only the fallback; the task reads PLAYER_PAGES again when
                // it runs, so a page change in between wins.
                int page = PLAYER_PAGES.getOrDefault(player.m_20148_(), Map.of()).getOrDefault(name, 0);
                // Defer the private render to the end of the server tick, once per player and hologram.
                String key = player.m_20148_() + ":" + name;
                // add returns false while the key is queued, so many entities of one hologram
                // coming into view before the tick ends give one render for that player.
                if (PENDING_PAGE_KEYS.add(key)) PENDING_PAGE_RENDER.add(() -> {
                    PENDING_PAGE_KEYS.remove(key);
                    // Player and target are checked again when the task runs, since the queue is
                    // drained later in the tick.
                    if (!player.m_6084_() || !target.m_6084_()) return;
                    renderPage(player, name, hologram, Math.min(PLAYER_PAGES.getOrDefault(player.m_20148_(), Map.of()).getOrDefault(name, page), hologram.pageCount() - 1));
                });
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Drains only at END; a task added while draining also runs in this loop, because poll
        // keeps returning entries until the queue is empty.
        if (event.phase != TickEvent.Phase.END) return;
        Runnable render;
        while ((render = PENDING_PAGE_RENDER.poll()) != null) render.run();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PLAYER_PAGES.remove(event.getEntity().m_20148_());
        LAST_BUTTON_CLICK_TICK.remove(event.getEntity().m_20148_());
    }

    static void refreshViews(MinecraftServer server, String name, HologramData.Hologram hologram) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Skips players whose level's dimension id string differs from the hologram's stored
            // dimension, and players with no stored page for this hologram.
            if (!player.m_284548_().m_46472_().m_135782_().toString().equals(hologram.dimension())) continue;
            Map<String, Integer> pages = PLAYER_PAGES.get(player.m_20148_());
            if (pages == null || !pages.containsKey(name)) continue;
            // Clamp the stored page in case pages were removed; page 0 is not re-rendered privately.
            int page = Math.min(pages.get(name), hologram.pageCount() - 1);
            pages.put(name, page);
            if (page > 0) renderPage(player, name, hologram, page);
        }
    }

    private static void renderPage(ServerPlayer player, String name, HologramData.Hologram hologram, int page) {
        ServerLevel level = player.m_284548_();
        String groupTag = HologramData.groupTag(name);
        for (Display.TextDisplay display : HologramData.taggedEntities(level, Display.TextDisplay.class, groupTag)) {
            // Displays with no parsable <groupTag>_line_<n> tag are left untouched.
            int lineIndex = taggedIndex(display, groupTag + "_line_");
            if (lineIndex < 0) {
                continue;
            }
            // Slot n shows the n-th line of the page, or an empty component when the page has
            // fewer lines, so text left from a longer page is blanked.
            List<HologramData.HologramLine> lines = hologram.pageLines(page);
            Component content = lines != null && lineIndex < lines.size()
                    ? HologramCommands.formatLine(lines.get(lineIndex)) : Component.m_237119_();
            sendPrivateText(player, display, content);
        }
        String buttonGroup = HologramData.buttonGroupTag(name);
        List<HologramData.HologramButton> pageButtons = hologram.buttons().stream().filter(button -> button.page() == page).toList();
        for (Display.TextDisplay display : HologramData.taggedEntities(level, Display.TextDisplay.class, buttonGroup)) {
            int index = taggedIndex(display, buttonGroup + "_");
            if (index < 0) {
                continue;
            }
            // The n-th button of the page fills slot n, with its label in brackets, e.g. label
            // Next becomes [Next]; slots past the page's buttons get an empty component.
            Component content = index < pageButtons.size()
                    ? Component.m_237113_("[" + pageButtons.get(index).label() + "]") : Component.m_237119_();
            sendPrivateText(player, display, content);
        }
    }

    private static void sendPrivateText(ServerPlayer player, Display.TextDisplay display, Component content) {
        // Snapshot of the display's saved data, used as the base for both edited copies and for
        // the final restore.
        CompoundTag original = display.m_20240_(new CompoundTag());
        // Switch to a unique throwaway text first so the private text always counts as a change.
        CompoundTag intermediate = original.m_6426_();
        intermediate.m_128359_("text", Component.Serializer.m_130703_(Component.m_237113_("\u2063RalveLix-" + UUID.randomUUID())));
        display.m_20258_(intermediate);
        CompoundTag privateState = original.m_6426_();
        privateState.m_128359_("text", Component.Serializer.m_130703_(content));
        display.m_20258_(privateState);
        // Sent while the private text is loaded, so this player's packet carries it.
        sendPrivateMetadata(player, display);
        display.m_20258_(original);
        // Clear the dirty values so restoring the public text is not broadcast.
        display.m_20088_().m_135378_();
    }

    private static void sendPrivateMetadata(ServerPlayer player, Entity entity) {
        // Takes the dirty data values and sends them in one entity data packet on this player's
        // connection; nothing is sent when the list is null or empty.
        List<SynchedEntityData.DataValue<?>> values = entity.m_20088_().m_135378_();
        if (values != null && !values.isEmpty()) player.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(entity.m_19879_(), values));
    }

    /** Returns the number after the first tag starting with the prefix, or -1. */
    private static int taggedIndex(Entity entity, String prefix) {
        for (String tag : entity.m_19880_()) {
            if (!tag.startsWith(prefix)) continue;
            // Only the first tag with the prefix counts: a non-numeric suffix returns -1 without
            // checking later tags.
            try { return Integer.parseInt(tag.substring(prefix.length())); }
            catch (NumberFormatException ignored) { return -1; }
        }
        return -1;
    }

    /**
     * Replaces every {player} and %player% with the profile name and every {uuid} with the UUID
     * string, e.g. "tp {player} 0 64 0" becomes "tp <name> 0 64 0"; other placeholders stay as
     * written.
     */
    private static String expand(String command, ServerPlayer player) {
        return command.replace("{player}", player.m_36316_().getName())
                .replace("%player%", player.m_36316_().getName())
                .replace("{uuid}", player.m_20148_().toString());
    }
}
