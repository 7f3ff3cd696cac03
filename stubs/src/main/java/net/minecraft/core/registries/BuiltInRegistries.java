// Stand-in for Minecraft's built-in registries (the game is not available here): entity types, items and blocks.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>();
    public static final Registry<Item> f_257033_ = new Registry<>();
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        // Loading these classes fills the registries above.
        Object[] bootstrap = {EntityType.f_20529_, net.minecraft.world.item.Items.f_42412_, net.minecraft.world.level.block.Blocks.f_50016_};
    }

    private BuiltInRegistries() {
    }
}
