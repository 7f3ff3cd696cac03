// Stand-in for Minecraft's hostile mob (the game is not available here): with its AI on, it targets the nearest
// player or villager within 16 blocks.
package net.minecraft.world.entity.monster;

import java.util.Comparator;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Monster extends Mob implements Enemy {
    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!m_21525_() && m_6084_() && (m_5448_() == null || !m_5448_().m_6084_())) {
            level.m_6443_(LivingEntity.class, m_20191_().m_82400_(16.0), candidate -> candidate != this && candidate.m_6084_()
                            && (candidate instanceof Player || candidate.m_6095_().toString().equals("minecraft:villager")))
                    .stream().min(Comparator.comparingDouble(this::m_20280_)).ifPresent(this::m_6710_);
        }
    }
}
