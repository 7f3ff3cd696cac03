// Stand-in for Minecraft's living entity (the game is not available here): health, damage and death
// with Forge's living events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private float health = m_21233_();
    private float lastHurt;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return 20.0F;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    /**
     * One attack from the attacker: attack, hurt, and at zero health death and drops, each unless cancelled. In the
     * first half of the 20-tick hurt cooldown, a hit no stronger than the last one does nothing.
     */
    public boolean hurt(Entity attacker, float amount) {
        if (!m_6084_() || m_20147_() || MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this))) {
            return false;
        }
        if (f_19802_ > 10 && amount <= lastHurt) {
            return false;
        }
        lastHurt = amount;
        f_19802_ = 20;
        LivingHurtEvent hurt = new LivingHurtEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return false;
        }
        m_21153_(health - hurt.getAmount());
        if (health <= 0 && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) {
            List<ItemEntity> drops = new ArrayList<>();
            drops.add(new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), new ItemStack(Items.LOOT)));
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, drops))) {
                drops.forEach(level::m_7967_);
            }
            m_142687_(RemovalReason.KILLED);
        } else if (health <= 0) {
            health = 1;
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (f_19802_ > 0) {
            f_19802_--;
        }
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this));
    }
}
