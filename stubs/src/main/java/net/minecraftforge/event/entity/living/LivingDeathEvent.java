// Stand-in for Forge's LivingDeathEvent (Forge is not available here): an entity dies; cancel to keep it alive.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingDeathEvent extends LivingEvent {
    private final Entity source;

    public LivingDeathEvent(LivingEntity entity, Entity source) {
        super(entity);
        this.source = source;
    }

    public Entity getSource() {
        return source;
    }
}
