/*
 * Jails players in a generated cell and releases them, keeping everything needed to undo the jail
 * in JailData. jail picks a free spot near the player, snapshots and empties the 3×4×3 volume, and
 * stores a record before building the cage, setting ADVENTURE and teleporting. unjail restores the
 * snapshot and the old game mode, deferring the mode to the next login when the player is offline.
 * Login, player-tick and server-tick handlers reapply the cell, enforce ADVENTURE and release
 * expired records every 20 ticks.
 */
package dev.ralvelix;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Clearable;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class JailManager {
    private JailManager() {}

    public static boolean jail(ServerPlayer target, long durationMillis) {
        MinecraftServer server = target.m_20194_();
        JailData data = JailData.get(server);
        // A player can hold only one record. A second jail returns false and changes nothing.
        if (data.get(target.m_20148_()) != null) return false;

        ServerLevel level = target.m_284548_();
        BlockPos center = findCenter(level, target.m_20183_(), data);
        List<JailData.BlockSnapshot> original = new ArrayList<>();
        // Captures a block 3 wide, 4 high and 3 deep, 36 cells in all. This covers the floor row
        // at dy -1, the two open rows and the roof at dy 2, which are exactly the cells buildCage
        // overwrites.
        for (int dy = -1; dy <= 2; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    BlockEntity blockEntity = level.m_7702_(pos);
                    CompoundTag blockEntityData = blockEntity == null ? null : blockEntity.m_187480_();
                    original.add(new JailData.BlockSnapshot(pos.m_7949_(), NbtUtils.m_129202_(state), blockEntityData));
                    // Its contents are in the snapshot, so a container is emptied before the cage
                    // replaces it and spills nothing.
                    Clearable.m_18908_(blockEntity);
                }
            }
        }

        // A zero or negative duration stores 0, which both expiry checks treat as never due.
        // Otherwise a duration of 60000 ms jails the player until one minute from now.
        long expiresAt = durationMillis <= 0L ? 0L : System.currentTimeMillis() + durationMillis;
        // The mode name is saved as a string, and unjail and onLogin parse it back with SURVIVAL
        // as the fallback argument.
        String previousMode = target.f_8941_.m_9290_().m_46405_();
        data.put(new JailData.JailRecord(target.m_20148_(), target.m_36316_().getName(),
                expiresAt, previousMode, level.m_46472_().m_135782_().toString(), center.m_7949_(), original));

        // The cage is built before the teleport, so the player arrives on its floor inside the
        // walls.
        buildCage(level, center);
        target.m_143403_(GameType.ADVENTURE);
        teleportToCell(target, level, center);
        // A frozen player is held in the cell from now on, not pulled back to where the freeze began.
        if (FreezeManager.unfreeze(target.m_20148_())) FreezeManager.freeze(target);
        return true;
    }

    public static boolean unjail(MinecraftServer server, String name) {
        JailData data = JailData.get(server);
        // Matches the stored name ignoring case, or the UUID string. The first match among the
        // copied records wins.
        JailData.JailRecord record = data.all().stream()
                .filter(candidate -> candidate.name().equalsIgnoreCase(name)
                        || candidate.player().toString().equalsIgnoreCase(name))
                .findFirst().orElse(null);
        if (record == null) return false;
        // Blocks are restored before the record is removed. If the dimension cannot be resolved,
        // restore does nothing and the record is still removed.
        restore(server, record);
        data.remove(record.player());
        ServerPlayer player = server.m_6846_().m_11259_(record.player());
        if (player != null) {
            player.m_143403_(GameType.m_46402_(record.gameMode(), GameType.SURVIVAL));
            player.m_213846_(RalveLixMessages.format(Component.m_237113_("You have been released from jail.")));
        } else {
            // The mode for an offline player is kept in JailData and applied by onLogin.
            data.setPendingGameMode(record.player(), record.gameMode());
        }
        return true;
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        JailData data = JailData.get(player.m_20194_());
        // A pending mode is applied and the handler returns. unjail already removed the record, so
        // there is nothing left to check.
        String pendingMode = data.takePendingGameMode(player.m_20148_());
        if (pendingMode != null) {
            player.m_143403_(GameType.m_46402_(pendingMode, GameType.SURVIVAL));
            return;
        }
        JailData.JailRecord record = data.get(player.m_20148_());
        if (record == null) return;
        // An expiry that passed while the player was offline releases them at login instead of
        // rebuilding the cell.
        if (record.expiresAt() > 0L && record.expiresAt() <= System.currentTimeMillis()) {
            unjail(player.m_20194_(), record.name());
        } else {
            applyToPlayer(player, record);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Runs only when the player's f_19797_ counter is a multiple of 20.
        if (player.m_20194_() == null || player.f_19797_ % 20 != 0) return;
        JailData data = JailData.get(player.m_20194_());
        JailData.JailRecord record = data.get(player.m_20148_());
        if (record == null) return;
        // Puts the jailed player back into ADVENTURE if anything changed their mode.
        if (player.f_8941_.m_9290_() != GameType.ADVENTURE) {
            player.m_143403_(GameType.ADVENTURE);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Throttled to ticks where the server counter is a multiple of 20.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 20 != 0) return;
        JailData data = JailData.get(event.getServer());
        long now = System.currentTimeMillis();
        // all() returns a copy, so unjail can remove records during this loop.
        for (JailData.JailRecord record : data.all()) {
            if (record.expiresAt() > 0L && record.expiresAt() <= now) {
                unjail(event.getServer(), record.name());
            }
        }
    }

    private static void applyToPlayer(ServerPlayer player, JailData.JailRecord record) {
        ServerLevel level = getLevel(player.m_20194_(), record.dimension());
        if (level == null) return;
        // Rebuilds the cage only when the floor block under the center is missing. Otherwise the
        // existing cell is reused.
        if (!level.m_8055_(record.center().m_7495_()).m_60713_(Blocks.f_50075_)) buildCage(level, record.center());
        player.m_143403_(GameType.ADVENTURE);
        teleportToCell(player, level, record.center());
    }

    private static void restore(MinecraftServer server, JailData.JailRecord record) {
        ServerLevel level = getLevel(server, record.dimension());
        if (level == null) return;
        for (JailData.BlockSnapshot snapshot : record.blocks()) {
            BlockPos pos = snapshot.pos();
            // Rebuilds each state from its saved tag against the block registry and sets it with
            // flag 3.
            BlockState state = NbtUtils.m_247651_(level.m_9598_().m_255025_(Registries.f_256747_), snapshot.state());
            level.m_7731_(pos, state, 3);
            if (snapshot.blockEntity() != null) {
                BlockEntity blockEntity = level.m_7702_(pos);
                // The saved contents are loaded only if setting the state produced a block entity
                // at that position.
                if (blockEntity != null) {
                    blockEntity.m_142466_(snapshot.blockEntity().m_6426_());
                    blockEntity.m_6596_();
                    // The block entity is marked changed and a block update is sent, so the loaded
                    // contents take effect.
                    level.m_7260_(pos, state, state, 3);
                }
            }
        }
    }

    private static ServerLevel getLevel(MinecraftServer server, String dimension) {
        var location = ResourceLocation.m_135820_(dimension);
        // A null parse result returns null, and applyToPlayer and restore then return without
        // doing anything.
        if (location == null) return null;
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, location));
    }

    private static BlockPos findCenter(ServerLevel level, BlockPos origin, JailData data) {
        String dimension = level.m_46472_().m_135782_().toString();
        // Searches square rings of growing radius at the player's height, nearest first. Radius 0
        // is the player's own column, radius 16 is a ring of 128 positions, and there are 1089
        // candidates in total.
        for (int radius = 0; radius <= 16; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips inner points, which were already tried at a smaller radius.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    BlockPos candidate = origin.m_7918_(dx, 0, dz);
                    // The floor row at y-1 must not be below m_141937_, and the roof row at y+2
                    // must be below m_151558_.
                    if (candidate.m_123342_() - 1 < level.m_141937_() || candidate.m_123342_() + 2 >= level.m_151558_()) continue;
                    boolean loaded = true;
                    // Tests the 3×3 floor and roof with m_46805_. The break only leaves the inner
                    // loop, and the loaded test in the outer condition stops the rest.
                    for (int ox = -1; ox <= 1 && loaded; ox++) for (int oz = -1; oz <= 1; oz++) {
                        if (!level.m_46805_(candidate.m_7918_(ox, -1, oz)) || !level.m_46805_(candidate.m_7918_(ox, 2, oz))) {
                            loaded = false;
                            break;
                        }
                    }
                    if (!loaded) continue;
                    // A candidate is rejected when an existing cell in the same dimension has its
                    // center within 3 on every axis. For example, centers 4 apart on x give walls
                    // at 1 and 3 with a one-block gap at 2.
                    boolean overlaps = data.all().stream().anyMatch(record ->
                            record.dimension().equals(dimension)
                                    && Math.abs(record.center().m_123341_() - candidate.m_123341_()) <= 3
                                    && Math.abs(record.center().m_123343_() - candidate.m_123343_()) <= 3
                                    && Math.abs(record.center().m_123342_() - candidate.m_123342_()) <= 3);
                    if (!overlaps) return candidate.m_7949_();
                }
            }
        }
        // Reaching this after all 1089 candidates fail makes jail throw before anything has been
        // snapshotted, stored or built.
        throw new IllegalStateException("Could not find a loaded position for a jail cell.");
    }

    private static void buildCage(ServerLevel level, BlockPos center) {
        // Lays the floor at dy -1 and the roof at dy 2 over all nine columns. The eight outer
        // columns get walls at dy 0 and 1. The center column gets a separate block in those two
        // rows, forming the space the player is placed in.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            level.m_7731_(center.m_7918_(dx, -1, dz), Blocks.f_50075_.m_49966_(), 3);
            level.m_7731_(center.m_7918_(dx, 2, dz), Blocks.f_50183_.m_49966_(), 3);
            for (int dy = 0; dy <= 1; dy++) {
                if (Math.abs(dx) == 1 || Math.abs(dz) == 1)
                    level.m_7731_(center.m_7918_(dx, dy, dz), Blocks.f_50183_.m_49966_(), 3);
                else
                    level.m_7731_(center.m_7918_(dx, dy, dz), Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    private static void teleportToCell(ServerPlayer player, ServerLevel level, BlockPos center) {
        // Adding 0.5 on x and z puts the player in the middle of the block. The player's own two
        // rotation values are passed back unchanged.
        player.m_264318_(level, center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D,
                Set.of(), player.m_146908_(), player.m_146909_());
    }
}
