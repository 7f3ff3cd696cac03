/*
 * Two kinds of hook drive one state. The tick handler treats any change of position or rotation as
 * activity and otherwise counts idle ticks from LAST_ACTIVE, while the chat, command and interact
 * handlers mark activity directly. Every switch goes through setAfk, which acts only when the set
 * really changes, so the tab refresh and message happen once per switch. The three collections
 * share UUID keys and are cleared together on logout.
 */
package dev.ralvelix;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * AFK state per player, in memory only and dropped on logout. A player becomes AFK through /afk or
 * after PlayerDropConfig.AFK_DURATION_MINUTES without activity (moving, chatting, running a command,
 * interacting); any activity ends it. Every change refreshes the tab-list name.
 */
public final class AfkManager {
    private static final Set<UUID> AFK = new HashSet<>();
    /** Server tick of each online player's last activity. */
    private static final Map<UUID, Integer> LAST_ACTIVE = new HashMap<>();
    private static final Map<UUID, Position> LAST_POSITION = new HashMap<>();

    /**
     * Record equality compares all five values, so turning the head counts as activity.
     */
    private record Position(double x, double y, double z, float yaw, float pitch) {
    }

    private AfkManager() {
    }

    public static boolean isAfk(ServerPlayer player) {
        return AFK.contains(player.m_20148_());
    }

    public static Component afkSuffix() {
        return Component.m_237113_(" [AFK]").m_130940_(ChatFormatting.GRAY);
    }

    public static int toggleAfk(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        setAfk(player, !isAfk(player));
        return 1;
    }

    private static void setAfk(ServerPlayer player, boolean afk) {
        // add and remove return false when nothing changed, so repeated calls, such as markActive
        // on a player who is not AFK, end here with no message.
        if (afk ? !AFK.add(player.m_20148_()) : !AFK.remove(player.m_20148_())) {
            return;
        }
        // Leaving AFK restarts the idle count; /afk is not activity, so without this a player who
        // turns AFK off by command could go AFK again on the next tick.
        if (!afk) {
            LAST_ACTIVE.put(player.m_20148_(), player.m_20194_().m_129921_());
        }
        player.refreshTabListName();
        RalveLixMessages.sendSuccess(player.m_20203_(),
                Component.m_237113_(afk ? "You are now AFK." : "You are no longer AFK."), false);
    }

    private static void markActive(ServerPlayer player) {
        LAST_ACTIVE.put(player.m_20148_(), player.m_20194_().m_129921_());
        setAfk(player, false);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        Position now = new Position(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        // put returns the previous pose, which is null on a player's first sampled tick, so
        // joining is not counted as movement.
        Position before = LAST_POSITION.put(player.m_20148_(), now);
        if (before != null && !before.equals(now)) {
            markActive(player);
            return;
        }
        // computeIfAbsent seeds an unknown player with the current tick, giving 0 idle ticks
        // instead of the whole uptime.
        int idleTicks = player.m_20194_().m_129921_()
                - LAST_ACTIVE.computeIfAbsent(player.m_20148_(), ignored -> player.m_20194_().m_129921_());
        // Minutes convert at 20 ticks a second: a duration of 1 gives 1 × 60 × 20 = 1200 idle
        // ticks.
        if (!isAfk(player) && idleTicks >= PlayerDropConfig.AFK_DURATION_MINUTES.get() * 60 * 20) {
            setAfk(player, true);
        }
    }

    /**
     * receiveCanceled makes chat that another handler cancelled, such as admin chat, count as
     * activity too.
     */
    @SubscribeEvent(receiveCanceled = true)
    public static void onChat(ServerChatEvent event) {
        markActive(event.getPlayer());
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // /afk itself is not activity, or it would end the AFK status it is setting.
        String input = event.getParseResults().getReader().getString().strip();
        // Only player sources count. The first word, with one leading slash removed, is compared
        // without case, so /AFK is skipped but /afkx counts.
        if (event.getParseResults().getContext().getSource().m_81373_() instanceof ServerPlayer player
                && !input.replaceFirst("^/", "").split(" ")[0].equalsIgnoreCase("afk")) {
            markActive(player);
        }
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            markActive(player);
        }
    }

    /**
     * A player who rejoins starts with no pose baseline and a fresh idle count.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        AFK.remove(id);
        LAST_ACTIVE.remove(id);
        LAST_POSITION.remove(id);
    }
}
