// Stand-in for Minecraft's block list (the game is not available here): the blocks the mod and the flat world use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block f_50016_ = BuiltInRegistries.BLOCK.register("minecraft:air", new Block());
    public static final Block f_50069_ = BuiltInRegistries.BLOCK.register("minecraft:stone", new Block());
    public static final Block f_50075_ = BuiltInRegistries.BLOCK.register("minecraft:bedrock", new Block());
    public static final Block f_50183_ = BuiltInRegistries.BLOCK.register("minecraft:iron_bars", new Block());

    private Blocks() {
    }
}
