/*
 * Stores one mute per player as saved data named "ralvelix_mutes" on the given level. Each Mute
 * holds an end time compared against System.currentTimeMillis. load discards mutes already past
 * that time, but while the server runs, expired entries stay in the map until removed.
 */
package dev.ralvelix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class MuteData extends SavedData {

    /**
     * until is in epoch milliseconds, the scale load compares it with.
     */
    public record Mute(long until, String reason) {}

    private final Map<UUID, Mute> mutes = new HashMap<>();

    public static MuteData get(ServerLevel level) {
        return level.m_8895_().m_164861_(MuteData::load, MuteData::new, "ralvelix_mutes");
    }

    /**
     * Returns null for a player who is not muted, and may return an expired mute, so callers must
     * compare until themselves.
     */
    public Mute get(UUID player) {
        return mutes.get(player);
    }

    /**
     * Replaces any existing mute for the player, including its reason.
     */
    public void mute(UUID player, long until, String reason) {
        mutes.put(player, new Mute(until, reason));
        m_77762_();
    }

    public void remove(UUID player) {
        if (mutes.remove(player) != null) {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        mutes.forEach((player, mute) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", player);
            entry.m_128356_("Until", mute.until());
            entry.m_128359_("Reason", mute.reason());
            list.add(entry);
        });
        tag.m_128365_("Mutes", list);
        return tag;
    }

    private static MuteData load(CompoundTag tag) {
        MuteData data = new MuteData();
        ListTag list = tag.m_128437_("Mutes", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            UUID player = entry.m_128342_("Player");
            long until = entry.m_128454_("Until");
            // Expired mutes are dropped on load
            if (until > System.currentTimeMillis()) {
                data.mutes.put(player, new Mute(until, entry.m_128461_("Reason")));
            }
        }
        return data;
    }
}
