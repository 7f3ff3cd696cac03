/*
 * Keeps a running tick count, current name and last-logout time for every player the server has
 * seen, and stores them with the world so they survive restarts. Login, per-tick and logout calls
 * each create an entry on demand and refresh its name. Only login and logout flag the data for
 * saving, so the per-tick path depends on its caller to do that. Readers get immutable record
 * copies. A one-time import can seed entries from a JSON resource shipped inside the jar.
 */
package dev.ralvelix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player playtime keyed by UUID, kept in the server's saved data under
 * "ralvelix_playtime". Entries are created on first sight and never removed.
 */
public final class PlaytimeData extends SavedData {
    /**
     * Live mutable entries, handed out only as snapshots and never directly.
     */
    private final Map<UUID, MutablePlayerStats> players = new HashMap<>();
    /**
     * Persisted, so the bundled import completes at most once per world, even across restarts.
     */
    private boolean bundledPlayersImported;

    /**
     * Returns the shared instance from the server's saved-data storage: load builds it from the
     * stored tag when one exists, otherwise a fresh empty instance is created.
     */
    public static PlaytimeData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                PlaytimeData::load, PlaytimeData::new, "ralvelix_playtime");
    }

    /**
     * Returns how many entries were newly added, or 0 when an earlier import already completed.
     * Players already present keep their data, because putIfAbsent leaves an existing entry alone
     * and that record is then not counted. A missing resource throws IllegalStateException, which
     * the IOException handler does not catch.
     */
    public int importBundledPlayers() {
        if (bundledPlayersImported) {
            return 0;
        }

        int imported = 0;
        try (InputStream input = PlaytimeData.class.getResourceAsStream("/ralvelix/player_stats.json")) {
            if (input == null) {
                throw new IllegalStateException("Bundled player data resource is missing");
            }
            JsonArray records = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonArray();
            for (int index = 0; index < records.size(); index++) {
                JsonObject record = records.get(index).getAsJsonObject();
                UUID uuid = UUID.fromString(record.get("uuid").getAsString());
                // Negative tick values from the resource are clamped to 0. Last-seen starts at 0
                // because the resource carries none.
                if (players.putIfAbsent(uuid, new MutablePlayerStats(
                        uuid, record.get("name").getAsString(), Math.max(0L, record.get("ticks").getAsLong()), 0L)) == null) {
                    imported++;
                }
            }
            // The flag is set only after every record has parsed. If a record throws, the entries
            // added so far stay, and a later call retries while skipping them as duplicates.
            bundledPlayersImported = true;
            this.m_77762_();
            return imported;
        } catch (IOException exception) {
            throw new IllegalStateException("Could not load bundled player data", exception);
        }
    }

    public void recordLogin(UUID uuid, String name, long vanillaTicks) {
        MutablePlayerStats stats = players.computeIfAbsent(
                uuid, ignored -> new MutablePlayerStats(uuid, name, 0L, 0L));
        stats.name = name;
        // Takes the larger count so the tracked total never goes backwards. With 500 tracked and
        // 300 passed in, it stays 500; with 800 passed in, it jumps to 800.
        stats.ticks = Math.max(stats.ticks, vanillaTicks);
        this.m_77762_();
    }

    /**
     * Runs for every online player each tick, so it only bumps the counter and does not flag the
     * data for saving.
     */
    public void recordTick(UUID uuid, String name) {
        MutablePlayerStats stats = players.computeIfAbsent(
                uuid, ignored -> new MutablePlayerStats(uuid, name, 0L, 0L));
        stats.name = name;
        stats.ticks++;
    }

    /**
     * The timestamp is stored as given; the tracker passes milliseconds since the epoch.
     */
    public void recordLogout(UUID uuid, String name, long timestamp) {
        MutablePlayerStats stats = players.computeIfAbsent(
                uuid, ignored -> new MutablePlayerStats(uuid, name, 0L, 0L));
        stats.name = name;
        stats.lastSeen = timestamp;
        this.m_77762_();
    }

    /**
     * Order follows the HashMap and is unspecified; each element is a copy taken at the time of
     * the call.
     */
    public List<PlayerStats> all() {
        List<PlayerStats> result = new ArrayList<>(players.size());
        for (MutablePlayerStats stats : players.values()) {
            result.add(stats.snapshot());
        }
        return result;
    }

    /**
     * An exact case-insensitive name wins and stops the scan. Otherwise the first prefix match met
     * during iteration is returned, for example "ste" finds "Steve". Which of several prefix
     * matches wins depends on HashMap order. Returns null when nothing matches.
     */
    public PlayerStats findByName(String name) {
        String search = name.toLowerCase(Locale.ROOT);
        MutablePlayerStats exact = null;
        MutablePlayerStats prefix = null;
        for (MutablePlayerStats stats : players.values()) {
            if (stats.name.equalsIgnoreCase(search)) {
                exact = stats;
                break;
            }
            if (prefix == null && stats.name.toLowerCase(Locale.ROOT).startsWith(search)) {
                prefix = stats;
            }
        }

        MutablePlayerStats match = exact != null ? exact : prefix;
        return match == null ? null : match.snapshot();
    }

    /**
     * Writes one compound per player plus the import flag; load reads back the same keys.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (MutablePlayerStats stats : players.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", stats.uuid);
            entry.m_128359_("Name", stats.name);
            entry.m_128356_("Ticks", stats.ticks);
            entry.m_128356_("LastSeen", stats.lastSeen);
            list.add(entry);
        }
        tag.m_128365_("Players", list);
        tag.m_128379_("BundledPlayersImported", bundledPlayersImported);
        return tag;
    }

    private static PlaytimeData load(CompoundTag tag) {
        PlaytimeData data = new PlaytimeData();
        data.bundledPlayersImported = tag.m_128471_("BundledPlayersImported");
        // 10 is the compound tag type id
        ListTag list = tag.m_128437_("Players", 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entry = list.m_128728_(index);
            UUID uuid = entry.m_128342_("Player");
            // Stored counts below zero are clamped to 0 on load, the same as during the import.
            data.players.put(uuid, new MutablePlayerStats(
                    uuid, entry.m_128461_("Name"), Math.max(0L, entry.m_128454_("Ticks")),
                    Math.max(0L, entry.m_128454_("LastSeen"))));
        }
        return data;
    }

    /**
     * Only the UUID is fixed; the name and both counters change in place while the entry sits in
     * the map.
     */
    private static final class MutablePlayerStats {
        private final UUID uuid;
        private String name;
        private long ticks;
        private long lastSeen;

        private MutablePlayerStats(UUID uuid, String name, long ticks, long lastSeen) {
            this.uuid = uuid;
            this.name = name;
            this.ticks = ticks;
            this.lastSeen = lastSeen;
        }

        private PlayerStats snapshot() {
            return new PlayerStats(uuid, name, ticks, lastSeen);
        }
    }

    public record PlayerStats(UUID uuid, String name, long ticks, long lastSeen) {
    }
}
