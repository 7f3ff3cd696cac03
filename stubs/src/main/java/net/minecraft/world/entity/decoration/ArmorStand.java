// Stand-in for Minecraft's armor stand (the game is not available here).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    @Override
    public float m_20206_() {
        return 1.975F;
    }

    @Override
    public double m_6048_() {
        return 0.1;
    }
}
