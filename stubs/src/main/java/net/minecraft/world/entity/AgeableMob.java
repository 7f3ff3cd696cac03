// Stand-in for Minecraft's ageable mob (the game is not available here): a mob that can be a baby.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends Mob {
    private boolean baby;

    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public void m_6863_(boolean baby) {
        this.baby = baby;
    }

    public boolean m_6162_() {
        return baby;
    }

    @Override
    public float m_20206_() {
        return baby ? super.m_20206_() / 2 : super.m_20206_();
    }
}
