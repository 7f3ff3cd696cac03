// Stand-in for Minecraft's statistics (the game is not available here): the custom stat type and its play-time
// stat.
package net.minecraft.stats;

public final class Stats {
    public static final StatType<String> f_12988_ = new StatType<>("minecraft:custom");
    public static final String f_144255_ = "minecraft:play_time";

    private Stats() {
    }
}
