/*
 * Hides players flagged as vanished in their persistent data from every player who is not
 * vanished, while vanished players still see each other. set flips the flag, sends hide or show
 * packets for each pair and may announce a fake leave or join. HIDDEN records which viewer and
 * target pairs are hidden, so show only re-sends a player who was actually removed. Login,
 * respawn, dimension change and tracking events re-run syncPair, and a netty handler drops vanilla
 * join and leave chat for names in HIDDEN_ON_JOIN. Sounds from vanished players, and sounds near
 * blocks they touch, are cancelled.
 */
package dev.ralvelix;

import com.mojang.datafixers.util.Pair;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

public final class VanishManager {
    /**
     * onPlayerDataLoaded reads this flag again when the player's saved data loads, and it decides
     * whether the name goes into HIDDEN_ON_JOIN.
     */
    private static final String VANISHED_KEY = "playerdroplifespan.vanished";
    /**
     * Set only on the change into vanish and cleared on unvanish, so unvanishing knows whether a
     * matching join message is owed.
     */
    private static final String FAKE_DEPARTURE_KEY = "playerdroplifespan.vanish_fake_departure";
    /**
     * Viewer and target pairs for which removal packets were sent. show returns early unless it
     * removes a pair from here.
     */
    private static final Set<ViewerTarget> HIDDEN = new HashSet<>();
    /**
     * Block positions mapped to an expiry time in epoch milliseconds. onPlayerPositionSound
     * cancels sounds at listed positions, and onSoundCleanup prunes entries that have expired.
     */
    private static final ConcurrentMap<SoundPosition, Long> SILENT_BLOCKS = new ConcurrentHashMap<>();
    /**
     * Profile names of vanished players by UUID, which the chat filter compares with join and
     * leave message arguments.
     */
    private static final ConcurrentMap<UUID, String> HIDDEN_ON_JOIN = new ConcurrentHashMap<>();
    /**
     * How long markSilentArea keeps a touched area muted after the action.
     */
    private static final long BLOCK_SOUND_WINDOW_MS = 350L;
    private static final String JOIN_FILTER_HANDLER = "ralvelix_join_filter";

    private record ViewerTarget(UUID viewer, UUID target) {
    }

    private record SoundPosition(String dimension, BlockPos pos) {
    }

    private VanishManager() {
    }

    public static boolean isVanished(ServerPlayer player) {
        return player.getPersistentData().m_128471_(VANISHED_KEY);
    }

    /**
     * Returns the new state. Only a real change sends packets and refreshes the tab name, and the
     * departure flag is written only on the change into vanish, so calling set(true) again keeps
     * the first choice.
     */
    public static boolean set(ServerPlayer player, boolean vanished, boolean announceDeparture) {
        boolean wasVanished = isVanished(player);
        // Read before any flag is written, because unvanishing clears it and the join broadcast
        // below still needs the old value.
        boolean alreadyAnnounced = player.getPersistentData().m_128471_(FAKE_DEPARTURE_KEY);
        player.getPersistentData().m_128379_(VANISHED_KEY, vanished);
        if (!vanished) {
            player.getPersistentData().m_128379_(FAKE_DEPARTURE_KEY, false);
        } else if (!wasVanished) {
            player.getPersistentData().m_128379_(FAKE_DEPARTURE_KEY, announceDeparture);
        }
        if (vanished) {
            HIDDEN_ON_JOIN.put(player.m_20148_(), player.m_36316_().getName());
        } else {
            HIDDEN_ON_JOIN.remove(player.m_20148_());
        }
        if (wasVanished != vanished) {
            for (ServerPlayer viewer : player.m_20194_().m_6846_().m_11314_()) {
                if (viewer == player) {
                    continue;
                }
                // When going vanished, the player regains sight of other vanished players and
                // disappears for visible ones. When coming back, it loses sight of vanished
                // players and reappears for visible ones.
                if (vanished) {
                    if (isVanished(viewer)) {
                        show(player, viewer, new ViewerTarget(player.m_20148_(), viewer.m_20148_()));
                    } else {
                        hide(viewer, player, new ViewerTarget(viewer.m_20148_(), player.m_20148_()), true);
                    }
                } else if (isVanished(viewer)) {
                    hide(player, viewer, new ViewerTarget(player.m_20148_(), viewer.m_20148_()), true);
                } else {
                    show(viewer, player, new ViewerTarget(viewer.m_20148_(), player.m_20148_()));
                }
            }
            player.refreshTabListName();
        }
        // The fake leave reaches visible players and the vanished sender. The fake join goes to
        // every non-vanished player, which now includes the sender, since its flag was already
        // cleared.
        if (vanished && !wasVanished && announceDeparture) {
            // Wrapped, so the filter that drops a vanished player's own leave message lets it through.
            broadcastVisible(player,
                    Component.m_237119_().m_7220_(Component.m_237110_("multiplayer.player.left", player.m_5446_()).m_130940_(ChatFormatting.YELLOW)),
                    true);
        } else if (!vanished && wasVanished && alreadyAnnounced) {
            broadcastVisible(player,
                    Component.m_237110_("multiplayer.player.joined", player.m_5446_()).m_130940_(ChatFormatting.YELLOW),
                    false);
        }
        return vanished;
    }

    /**
     * Sends to every player who is not vanished. The sender also gets the message while vanished
     * when includeVanishedSender is true.
     */
    private static void broadcastVisible(ServerPlayer player, Component message, boolean includeVanishedSender) {
        for (ServerPlayer recipient : player.m_20194_().m_6846_().m_11314_()) {
            if (recipient == player && includeVanishedSender) {
                recipient.m_213846_(message);
                continue;
            }
            if (!isVanished(recipient)) {
                recipient.m_213846_(message);
            }
        }
    }

    @SubscribeEvent
    public static void onTabName(PlayerEvent.TabListNameFormat event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MutableComponent name = player.m_5446_().m_6881_();
            // The AFK suffix is appended before the vanished tag, so both can appear together.
            if (AfkManager.isAfk(player)) {
                name = name.m_7220_(AfkManager.afkSuffix());
            }
            if (isVanished(player)) {
                Component suffix = Component.m_237113_(" (Vanished)")
                        .m_6270_(Style.f_131099_.m_131140_(ChatFormatting.RED).m_131155_(true));
                name = name.m_7220_(suffix);
            }
            event.setDisplayName(name);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer joining) {
            // The filter goes in first, then each pair is synced in both directions with force, so
            // the newcomer and existing players hide each other as their flags require.
            installJoinFilter(joining);
            for (ServerPlayer other : joining.m_20194_().m_6846_().m_11314_()) {
                if (other == joining) {
                    continue;
                }
                syncPair(joining, other, true);
                syncPair(other, joining, true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDataLoaded(PlayerEvent.LoadFromFile event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isVanished(player)) {
                HIDDEN_ON_JOIN.put(player.m_20148_(), player.m_36316_().getName());
            } else {
                HIDDEN_ON_JOIN.remove(player.m_20148_());
            }
        }
    }

    // Swallows vanilla join and leave chat messages for players who are vanished
    private static void installJoinFilter(ServerPlayer player) {
        Channel channel = player.f_8906_.f_9742_.channel();
        // Nothing is added when there is no channel or the named handler is already present, so
        // the filter is never stacked on one pipeline.
        if (channel == null || channel.pipeline().get(JOIN_FILTER_HANDLER) != null) {
            return;
        }
        channel.pipeline().addBefore("packet_handler", JOIN_FILTER_HANDLER, new ChannelDuplexHandler() {
            @Override
            public void write(ChannelHandlerContext context, Object message, ChannelPromise promise) throws Exception {
                if (message instanceof ClientboundSystemChatPacket packet
                        && isHiddenJoinMessage(packet.f_237849_())) {
                    // Completing the promise without writing marks the dropped packet as done, so
                    // code waiting on the write is not left pending.
                    promise.setSuccess();
                    return;
                }
                super.write(context, message, promise);
            }
        });
    }

    /**
     * True only for the two join keys or the leave key, with a first argument whose text, or the
     * text of one of its siblings, equals a name in HIDDEN_ON_JOIN ignoring case. Other keys and
     * an empty argument list give false.
     */
    private static boolean isHiddenJoinMessage(Component message) {
        if (message.m_214077_() instanceof TranslatableContents translated) {
            String key = translated.m_237508_();
            // The normal and the renamed join keys and the leave key carry the player name as the
            // first argument.
            if (!key.equals("multiplayer.player.joined") && !key.equals("multiplayer.player.joined.renamed")
                    && !key.equals("multiplayer.player.left")) {
                return false;
            }
            Object[] args = translated.m_237523_();
            if (args.length == 0) {
                return false;
            }
            // A team's prefix and suffix are siblings around the name, so the name is also looked for
            // among the siblings.
            List<String> names = args[0] instanceof Component component
                    ? Stream.concat(Stream.of(component), component.m_7360_().stream()).map(Component::getString).toList()
                    : List.of(String.valueOf(args[0]));
            // Entries leave this map only on unvanish or a non-vanished data load, not at logout,
            // so a vanished player's leave message is still matched.
            return HIDDEN_ON_JOIN.values().stream().anyMatch(hiddenName -> names.stream().anyMatch(hiddenName::equalsIgnoreCase));
        }
        return false;
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer target) {
            syncPair(viewer, target, true);
        }
    }

    @SubscribeEvent
    public static void onEntitySound(PlayLevelSoundEvent.AtEntity event) {
        if (event.getEntity() instanceof ServerPlayer player && isVanished(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerBlockInteraction(PlayerInteractEvent event) {
        // Only server-side interactions mark silence, and every PlayerInteractEvent subtype
        // reaches this handler because it subscribes to the base type.
        if (event.getEntity() instanceof ServerPlayer player && isVanished(player) && event.getSide() == LogicalSide.SERVER) {
            markSilentArea(player, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && isVanished(player)) {
            markSilentArea(player, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isVanished(player)) {
            markSilentArea(player, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onPlayerPositionSound(PlayLevelSoundEvent.AtPosition event) {
        // The sound position is reduced to a block position and paired with the level's dimension
        // id, the same key form that markSilentArea writes.
        BlockPos soundPos = BlockPos.m_274446_(event.getPosition());
        String dimension = event.getLevel().m_46472_().m_135782_().toString();
        Long until = SILENT_BLOCKS.get(new SoundPosition(dimension, soundPos));
        if (until != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onSoundCleanup(TickEvent.ServerTickEvent event) {
        // Runs in the END phase whenever m_129921_() is a multiple of 20, and removes entries
        // whose expiry time has passed.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 20 != 0) {
            return;
        }
        long now = System.currentTimeMillis();
        SILENT_BLOCKS.entrySet().removeIf(entry -> entry.getValue() < now);
    }

    /**
     * Marks the 3x3x3 cube of 27 positions around pos in the player's dimension. For example, a
     * break at 10,64,10 mutes x 9..11, y 63..65 and z 9..11 for 350 ms.
     */
    private static void markSilentArea(ServerPlayer player, BlockPos pos) {
        long until = System.currentTimeMillis() + BLOCK_SOUND_WINDOW_MS;
        String dimension = player.m_284548_().m_46472_().m_135782_().toString();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    SILENT_BLOCKS.put(new SoundPosition(dimension, pos.m_7918_(dx, dy, dz).m_7949_()), until);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            resync(player);
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            resync(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        // Drops every pair with the leaving player as viewer or as target, so HIDDEN keeps no
        // pairs for players who have gone.
        HIDDEN.removeIf(pair -> pair.viewer().equals(id) || pair.target().equals(id));
    }

    /**
     * Rechecks both directions against every other online player with force, so hide packets are
     * sent again even for pairs already in HIDDEN.
     */
    private static void resync(ServerPlayer player) {
        for (ServerPlayer other : player.m_20194_().m_6846_().m_11314_()) {
            if (other == player) {
                continue;
            }
            syncPair(player, other, true);
            syncPair(other, player, true);
        }
    }

    private static void syncPair(ServerPlayer viewer, ServerPlayer target, boolean forceHide) {
        if (viewer == target) {
            return;
        }
        ViewerTarget key = new ViewerTarget(viewer.m_20148_(), target.m_20148_());
        // Only a vanished target seen by a non-vanished viewer is hidden. Every other combination,
        // including two vanished players, is shown.
        if (isVanished(target) && !isVanished(viewer)) {
            hide(viewer, target, key, forceHide);
        } else {
            show(viewer, target, key);
        }
    }

    private static void hide(ServerPlayer viewer, ServerPlayer target, ViewerTarget key, boolean force) {
        boolean newlyHidden = HIDDEN.add(key);
        // Without force, a pair already in HIDDEN sends nothing. With force, both removal packets
        // are sent again.
        if (!force && !newlyHidden) {
            return;
        }
        viewer.f_8906_.m_9829_(new ClientboundPlayerInfoRemovePacket(List.of(target.m_20148_())));
        viewer.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(new int[]{target.m_19879_()}));
    }

    private static void show(ServerPlayer viewer, ServerPlayer target, ViewerTarget key) {
        // Returns unless the pair was hidden, so a player who was never hidden is not spawned a
        // second time.
        if (!HIDDEN.remove(key)) {
            return;
        }
        // The player info entry is restored first. The entity itself is re-added only when both
        // players share a level and the target is in range.
        viewer.f_8906_.m_9829_(ClientboundPlayerInfoUpdatePacket.m_247122_(List.of(target)));
        if (viewer.m_284548_() != target.m_284548_()) {
            return;
        }
        // The range is the larger of 64 and m_11312_() times 16; a value of 10 gives 160, which is
        // compared squared as 25600.
        double trackingRange = Math.max(64.0, viewer.m_20194_().m_6846_().m_11312_() * 16.0);
        if (viewer.m_20280_(target) > trackingRange * trackingRange) {
            return;
        }
        viewer.f_8906_.m_9829_(new ClientboundAddPlayerPacket(target));
        // Entity data, every equipment slot and the head rotation follow the add packet, so the
        // re-added player appears as it currently is.
        List<SynchedEntityData.DataValue<?>> values = target.m_20088_().m_252804_();
        if (values != null && !values.isEmpty()) {
            viewer.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(target.m_19879_(), values));
        }
        List<Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.add(Pair.of(slot, target.m_6844_(slot)));
        }
        viewer.f_8906_.m_9829_(new ClientboundSetEquipmentPacket(target.m_19879_(), equipment));
        // Head yaw in degrees is scaled by 256/360 into a byte, so 90 degrees becomes 64.
        viewer.f_8906_.m_9829_(new ClientboundRotateHeadPacket(target, (byte) (target.m_6080_() * 256f / 360f)));
    }
}
