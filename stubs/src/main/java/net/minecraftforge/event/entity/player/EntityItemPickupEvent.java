// Stand-in for Forge's EntityItemPickupEvent (Forge is not available here): a player is about to pick up an item; cancel to leave it.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityItemPickupEvent extends PlayerEvent {
    public EntityItemPickupEvent(Player player) {
        super(player);
    }
}
