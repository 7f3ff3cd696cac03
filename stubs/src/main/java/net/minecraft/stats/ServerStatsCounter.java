// Stand-in for Minecraft's per-player statistics (the game is not available here): counters by stat.
package net.minecraft.stats;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServerStatsCounter {
    private final Map<String, Integer> values = new LinkedHashMap<>();

    public <T> int m_13017_(StatType<T> type, T stat) {
        return values.getOrDefault(type.id() + "/" + stat, 0);
    }

    public <T> void increment(StatType<T> type, T stat, int amount) {
        values.merge(type.id() + "/" + stat, amount, Integer::sum);
    }
}
