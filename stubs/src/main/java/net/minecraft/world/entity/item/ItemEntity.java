// Stand-in for Minecraft's item entity (the game is not available here): a dropped stack that despawns when
// its age reaches its Forge lifespan.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    public int lifespan = 6000;
    private int age;
    private int pickupDelay = 10;
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = item;
    }

    public void m_32010_(int ticks) {
        pickupDelay = ticks;
    }

    /** Despawns at its lifespan; after its pickup delay, a player within a block picks it up unless EntityItemPickupEvent is cancelled. */
    @Override
    public void tick() {
        super.tick();
        if (++age >= lifespan) {
            m_146870_();
        } else if (pickupDelay > 0) {
            pickupDelay--;
        } else {
            for (Player player : level.m_6443_(Player.class, m_20191_().m_82400_(1.0), Player::m_6084_)) {
                if (!MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player)) && player.m_150109_().m_36054_(item)) {
                    m_146870_();
                    return;
                }
            }
        }
    }

    @Override
    public float m_20206_() {
        return 0.25F;
    }

    @Override
    public net.minecraft.network.chat.Component m_7755_() {
        return item.m_41786_();
    }
}
