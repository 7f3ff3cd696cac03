/*
 * Stores named, positioned countdown timers in the saved-data storage of the server's main level
 * under "ralvelix_timers", reading them through load and writing them through the save override.
 * Timers are keyed by lower-cased name: put replaces any timer whose name differs only in case,
 * and find and remove match the same way. put and a successful remove mark the data dirty so the
 * next save writes it.
 */
package dev.ralvelix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class TimerData extends SavedData {
    public record Timer(String name, String dimension, double x, double y, double z,
                        int durationSeconds, int radius, long startedAtMillis) {
        public String key() {
            return name.toLowerCase(Locale.ROOT);
        }

        public long remainingMillis(long now) {
            // Subtracts the elapsed time from the duration in milliseconds, floored at zero. For
            // example, 60 s started 45 000 ms ago leaves 15 000, and any time past the end gives
            // 0. Multiplying by 1000L widens to long before the multiplication.
            return Math.max(0L, durationSeconds * 1000L - (now - startedAtMillis));
        }
    }

    private final List<Timer> timers = new ArrayList<>();

    public static TimerData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(TimerData::load, TimerData::new, "ralvelix_timers");
    }

    public static TimerData load(CompoundTag tag) {
        TimerData data = new TimerData();
        // Type 10 selects compound entries, and a missing list reads as empty.
        ListTag list = tag.m_128437_("timers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag value = list.m_128728_(i);
            int duration = value.m_128451_("duration");
            int radius = value.m_128451_("radius");
            // Entries with a non-positive duration or radius or a blank name are skipped silently.
            // Missing keys read as 0 or an empty string, so they are skipped as well.
            if (duration <= 0 || radius <= 0 || value.m_128461_("name").isBlank()) {
                continue;
            }
            data.timers.add(new Timer(value.m_128461_("name"), value.m_128461_("dimension"), value.m_128459_("x"),
                    value.m_128459_("y"), value.m_128459_("z"), duration, radius, value.m_128454_("started_at")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Timer timer : timers) {
            CompoundTag value = new CompoundTag();
            value.m_128359_("name", timer.name());
            value.m_128359_("dimension", timer.dimension());
            value.m_128347_("x", timer.x());
            value.m_128347_("y", timer.y());
            value.m_128347_("z", timer.z());
            value.m_128405_("duration", timer.durationSeconds());
            value.m_128405_("radius", timer.radius());
            value.m_128356_("started_at", timer.startedAtMillis());
            list.add(value);
        }
        tag.m_128365_("timers", list);
        return tag;
    }

    public Timer put(Timer timer) {
        // Removes any timer with the same lower-cased key first, so each key appears at most once.
        timers.removeIf(value -> value.key().equals(timer.key()));
        timers.add(timer);
        m_77762_();
        return timer;
    }

    public Timer find(String name) {
        return timers.stream().filter(value -> value.key().equals(name.toLowerCase(Locale.ROOT))).findFirst().orElse(null);
    }

    public boolean remove(String name) {
        boolean removed = timers.removeIf(value -> value.key().equals(name.toLowerCase(Locale.ROOT)));
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    public List<Timer> all() {
        // Returns an unmodifiable copy, so callers cannot change the stored list without going
        // through put or remove.
        return List.copyOf(timers);
    }
}
