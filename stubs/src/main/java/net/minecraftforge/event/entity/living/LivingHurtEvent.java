// Stand-in for Forge's LivingHurtEvent (Forge is not available here): an entity takes damage; the amount can be changed, or the hurt cancelled.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingHurtEvent extends LivingEvent {
    private final Entity source;
    private float amount;

    public LivingHurtEvent(LivingEntity entity, Entity source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public Entity getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
