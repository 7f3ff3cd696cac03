// Stand-in for Minecraft's item entity (the game is not available here): a dropped stack that despawns when
// its age reaches its Forge lifespan.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public int lifespan = 6000;
    private int age;
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = item;
    }

    public ItemStack m_32055_() {
        return item;
    }

    @Override
    public void tick() {
        super.tick();
        if (++age >= lifespan) {
            m_146870_();
        }
    }

    @Override
    public net.minecraft.network.chat.Component m_7755_() {
        return item.m_41786_();
    }
}
