// Stand-in for Minecraft's interaction entity (the game is not available here): an invisible hitbox with a size.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Interaction extends Entity {
    /**
     * These are plain fields here. In Minecraft, an interaction's width and height are synched
     * entity data, so size changes reach clients.
     */
    private float width = 1.0F, height = 1.0F;

    public Interaction(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public float m_20206_() {
        return height;
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag).m_128350_("width", width);
        tag.m_128350_("height", height);
        return tag;
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        if (tag.m_128441_("width")) {
            width = tag.m_128457_("width");
        }
        if (tag.m_128441_("height")) {
            height = tag.m_128457_("height");
        }
    }
}
