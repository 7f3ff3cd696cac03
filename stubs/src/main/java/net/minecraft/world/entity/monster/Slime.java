// Stand-in for Minecraft's slime (the game is not available here): a hostile mob with a size.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    public void m_7839_(int size, boolean resetHealth) {
        this.size = size;
        if (resetHealth) {
            m_21153_(size * size);
        }
    }

    @Override
    public float m_20206_() {
        return 0.52F * size;
    }
}
