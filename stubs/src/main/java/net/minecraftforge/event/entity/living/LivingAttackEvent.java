// Stand-in for Forge's LivingAttackEvent (Forge is not available here): an entity is attacked; cancel to stop the attack.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingAttackEvent extends LivingEvent {
    public LivingAttackEvent(LivingEntity entity) {
        super(entity);
    }
}
