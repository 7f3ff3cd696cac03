/*
 * Stores jail records keyed by player UUID, as saved data named "ralvelix_jails". It also keeps
 * the game modes still owed to players who were offline when released. JailManager reads and
 * changes it through put, remove and the pending-mode pair, and each real change calls m_77762_.
 * m_7176_ writes both maps into a tag that load reads back, so the key names and tag types in the
 * two methods must match.
 */
package dev.ralvelix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class JailData extends SavedData {
    /**
     * expiresAt is epoch milliseconds, with 0 meaning no expiry. gameMode and dimension are kept
     * as strings. blocks holds the 36 cells the cage replaced, in capture order.
     */
    public record JailRecord(UUID player, String name, long expiresAt, String gameMode, String dimension,
                             BlockPos center, List<BlockSnapshot> blocks) {}
    /**
     * blockEntity is null when the position had no block entity, and only then is the BlockEntity
     * key left out on save.
     */
    public record BlockSnapshot(BlockPos pos, CompoundTag state, CompoundTag blockEntity) {}

    private final Map<UUID, JailRecord> records = new HashMap<>();
    private final Map<UUID, String> pendingGameModes = new HashMap<>();

    /**
     * Every call asks for the same named entry, so all callers share one instance, supplied either
     * by load or by the empty constructor.
     */
    public static JailData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                JailData::load, JailData::new, "ralvelix_jails");
    }

    public JailRecord get(UUID player) {
        return records.get(player);
    }

    /**
     * Returns a new list, so callers may jail or unjail while iterating over it.
     */
    public List<JailRecord> all() {
        return new ArrayList<>(records.values());
    }

    public void setPendingGameMode(UUID player, String gameMode) {
        pendingGameModes.put(player, gameMode);
        m_77762_();
    }

    /**
     * Data is marked changed only when an entry was actually removed. A null result means nothing
     * was pending.
     */
    public String takePendingGameMode(UUID player) {
        String gameMode = pendingGameModes.remove(player);
        if (gameMode != null) m_77762_();
        return gameMode;
    }

    public void put(JailRecord record) {
        records.put(record.player(), record);
        m_77762_();
    }

    public void remove(UUID player) {
        // Same rule as above: an unknown player leaves the data unmarked.
        if (records.remove(player) != null) m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (JailRecord record : records.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", record.player());
            entry.m_128359_("Name", record.name());
            entry.m_128356_("ExpiresAt", record.expiresAt());
            entry.m_128359_("GameMode", record.gameMode());
            entry.m_128359_("Dimension", record.dimension());
            // Positions are written as single longs, and load turns them back into positions with
            // m_122022_.
            entry.m_128356_("Center", record.center().m_121878_());
            ListTag blocks = new ListTag();
            for (BlockSnapshot snapshot : record.blocks()) {
                CompoundTag block = new CompoundTag();
                block.m_128356_("Pos", snapshot.pos().m_121878_());
                block.m_128365_("State", snapshot.state().m_6426_());
                if (snapshot.blockEntity() != null) block.m_128365_("BlockEntity", snapshot.blockEntity().m_6426_());
                blocks.add(block);
            }
            entry.m_128365_("Blocks", blocks);
            list.add(entry);
        }
        tag.m_128365_("Jails", list);

        // Pending game modes go in a separate list, so they survive a restart until the player
        // logs in.
        ListTag pending = new ListTag();
        for (Map.Entry<UUID, String> entry : pendingGameModes.entrySet()) {
            CompoundTag mode = new CompoundTag();
            mode.m_128362_("Player", entry.getKey());
            mode.m_128359_("GameMode", entry.getValue());
            pending.add(mode);
        }
        tag.m_128365_("PendingGameModes", pending);
        return tag;
    }

    // 10 is the NBT type id of compound tags
    private static JailData load(CompoundTag tag) {
        JailData data = new JailData();
        ListTag list = tag.m_128437_("Jails", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            List<BlockSnapshot> blocks = new ArrayList<>();
            ListTag savedBlocks = entry.m_128437_("Blocks", 10);
            for (int j = 0; j < savedBlocks.size(); j++) {
                CompoundTag block = savedBlocks.m_128728_(j);
                // The BlockEntity tag is read back only when it is present as a compound (type
                // 10), giving null otherwise, which matches how save leaves it out.
                blocks.add(new BlockSnapshot(BlockPos.m_122022_(block.m_128454_("Pos")),
                        block.m_128469_("State").m_6426_(),
                        block.m_128425_("BlockEntity", 10)
                                ? block.m_128469_("BlockEntity").m_6426_() : null));
            }
            JailRecord record = new JailRecord(entry.m_128342_("Player"), entry.m_128461_("Name"),
                    entry.m_128454_("ExpiresAt"), entry.m_128461_("GameMode"), entry.m_128461_("Dimension"),
                    BlockPos.m_122022_(entry.m_128454_("Center")), blocks);
            // If a Player UUID appears twice in the list, the later entry replaces the earlier
            // one.
            data.records.put(record.player(), record);
        }
        ListTag pending = tag.m_128437_("PendingGameModes", 10);
        for (int i = 0; i < pending.size(); i++) {
            CompoundTag mode = pending.m_128728_(i);
            // Pending modes follow the same rule: a later entry for a UUID wins.
            data.pendingGameModes.put(mode.m_128342_("Player"), mode.m_128461_("GameMode"));
        }
        return data;
    }
}
