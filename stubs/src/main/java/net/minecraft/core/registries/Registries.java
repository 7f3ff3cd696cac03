// Stand-in for Minecraft's registry keys (the game is not available here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class Registries {
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.registryKey("dimension");
    public static final ResourceKey<Registry<Block>> f_256747_ = ResourceKey.registryKey("block");

    private Registries() {
    }
}
