// Stand-in for Forge's LivingDropsEvent (Forge is not available here): the items a dying entity drops; cancel to drop none.
package net.minecraftforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingDropsEvent extends LivingEvent {
    private final Entity source;
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, Entity source, Collection<ItemEntity> drops) {
        super(entity);
        this.source = source;
        this.drops = drops;
    }

    public Entity getSource() {
        return source;
    }

    public Collection<ItemEntity> getDrops() {
        return drops;
    }
}
