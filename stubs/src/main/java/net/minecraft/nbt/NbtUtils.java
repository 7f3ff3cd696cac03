// Stand-in for Minecraft's NBT helpers (the game is not available here): block states to and from tags.
package net.minecraft.nbt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag m_129230_(CompoundTag tag, GameProfile profile) {
        tag.m_128359_("Name", profile.getName());
        tag.m_128362_("Id", profile.getId());
        return tag;
    }

    public static CompoundTag m_129202_(BlockState state) {
        // Only Name is written here, while Minecraft also writes a Properties compound for states
        // that have properties.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.BLOCK.m_7981_(state.m_60734_()).toString());
        return tag;
    }

    public static BlockState m_247651_(Registry<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : blocks.m_7745_(id);
        return (block == null ? Blocks.f_50016_ : block).m_49966_();
    }
}
