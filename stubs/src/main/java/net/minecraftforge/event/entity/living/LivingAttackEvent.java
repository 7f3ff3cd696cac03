// Stand-in for Forge's LivingAttackEvent (Forge is not available here): an entity is attacked; cancel to stop the attack.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingAttackEvent extends LivingEvent {
    private final Entity source;

    private final float amount;

    public LivingAttackEvent(LivingEntity entity, Entity source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    public Entity getSource() {
        return source;
    }
}
