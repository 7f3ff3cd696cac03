// Stand-in for Minecraft's path navigation (the game is not available here): walks the mob straight toward a
// target point at its speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    private static final double BLOCKS_PER_TICK = 0.1;
    private final Mob mob;
    private double targetX, targetY, targetZ, speed;
    private boolean moving;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always true here, walking straight; Minecraft plans a path and returns false when it finds
     * none.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        targetX = x;
        targetY = y;
        targetZ = z;
        this.speed = speed;
        moving = true;
        return true;
    }

    public boolean m_26571_() {
        return !moving;
    }

    public void m_26573_() {
        moving = false;
    }

    public void tick() {
        if (!moving) {
            return;
        }
        double dx = targetX - mob.m_20185_(), dz = targetZ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = BLOCKS_PER_TICK * speed;
        if (distance <= step) {
            mob.m_6034_(targetX, targetY, targetZ);
            moving = false;
        } else {
            mob.m_6034_(mob.m_20185_() + dx / distance * step, mob.m_20186_(), mob.m_20189_() + dz / distance * step);
        }
    }
}
