// Stand-in for Minecraft's block entity (the game is not available here): extra data held at a block.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;

public class BlockEntity {
    private CompoundTag data = new CompoundTag();
    private boolean changed;

    public CompoundTag m_187480_() {
        return data.m_6426_();
    }

    public void m_142466_(CompoundTag tag) {
        data = tag.m_6426_();
    }

    public void m_6596_() {
        changed = true;
    }
}
