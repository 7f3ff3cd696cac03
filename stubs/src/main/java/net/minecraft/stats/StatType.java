// Stand-in for Minecraft's statistic type (the game is not available here).
package net.minecraft.stats;

public record StatType<T>(String id) {
}
