// Stand-in for Minecraft's firework rocket (the game is not available here): rises for its flight time, then
// explodes and is removed.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Entity {
    private final int lifetime;

    public FireworkRocketEntity(EntityType<?> type, Level level) {
        this(level, 0, 0, 0, ItemStack.f_41583_);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack rocket) {
        super(EntityType.FIREWORK_ROCKET, level);
        m_6034_(x, y, z);
        int flight = rocket.m_41619_() ? 1 : rocket.m_41784_().m_128469_("Fireworks").m_128451_("Flight");
        lifetime = 10 * (flight + 1);
    }

    @Override
    public void tick() {
        super.tick();
        m_6034_(m_20185_(), m_20186_() + 0.5, m_20189_());
        if (f_19797_ >= lifetime) {
            m_146870_();
        }
    }
}
