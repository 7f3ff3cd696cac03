/*
 * Freezes players in place on the server. freeze records the player's coordinates in the static
 * FROZEN map keyed by UUID, and the end-of-tick handler pulls any frozen player back to them. A
 * set of event handlers cancels attacks, block and item use, entity interaction, tossing and
 * pickup while a player is frozen. Entries leave the map through unfreeze or on logout.
 */
package dev.ralvelix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class FreezeManager {
    /**
     * Coordinates captured the first time freeze succeeds for a player.
     */
    private record Position(double x, double y, double z) {}
    private static final Map<UUID, Position> FROZEN = new HashMap<>();

    private FreezeManager() {}

    public static boolean freeze(ServerPlayer player) {
        player.m_8127_();
        // putIfAbsent keeps the first position, so freezing an already frozen player returns false
        // and leaves the anchor point where it was.
        return FROZEN.putIfAbsent(player.m_20148_(), new Position(player.m_20185_(), player.m_20186_(), player.m_20189_())) == null;
    }

    public static boolean unfreeze(UUID player) { return FROZEN.remove(player) != null; }
    public static boolean isFrozen(UUID player) { return FROZEN.containsKey(player); }
    private static boolean isFrozen(Player player) { return isFrozen(player.m_20148_()); }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Position position = FROZEN.get(player.m_20148_());
        if (position == null) return;
        // Only corrects the position when it differs from the anchor by more than the 0.0001
        // threshold, so a player already in place is not sent a new position every tick.
        if (player.m_20275_(position.x(), position.y(), position.z()) > 0.0001) {
            player.f_8906_.m_9774_(position.x(), position.y(), position.z(), player.m_146908_(), player.m_146909_());
        }
        player.m_20334_(0.0, 0.0, 0.0);
        player.f_19864_ = true;
    }

    @SubscribeEvent public static void onAttack(AttackEntityEvent event) { if (isFrozen(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent public static void onBreak(PlayerInteractEvent.LeftClickBlock event) { if (isFrozen(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) { if (isFrozen(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent public static void onUseItem(PlayerInteractEvent.RightClickItem event) { if (isFrozen(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent public static void onInteract(PlayerInteractEvent.EntityInteract event) { if (isFrozen(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent public static void onInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) { if (isFrozen(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent public static void onToss(ItemTossEvent event) { if (isFrozen(event.getPlayer())) event.setCanceled(true); }
    @SubscribeEvent public static void onPickup(EntityItemPickupEvent event) { if (isFrozen(event.getEntity())) event.setCanceled(true); }
    /**
     * Logging out drops the entry, so a player who reconnects is no longer frozen.
     */
    @SubscribeEvent public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) { FROZEN.remove(event.getEntity().m_20148_()); }
}
