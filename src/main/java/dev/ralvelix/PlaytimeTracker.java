/*
 * Feeds player events into the playtime store. Each login syncs the count with a value from the
 * player's server stats, each logout records the wall-clock time, and each server tick adds one
 * tick for every online player. Ticking does not flag the data for saving, so a shared counter
 * does that every 1200 ticks.
 */
package dev.ralvelix;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class PlaytimeTracker {
    /**
     * Counts ticks since the data was last flagged for saving. It is static, so it is not reset
     * per server.
     */
    private static int ticksSinceSave;

    private PlaytimeTracker() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Ignores entities that are not server players, so only server-side logins are recorded.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        long existingTicks = player.m_20194_().m_6846_().m_11239_(player)
                .m_13017_(Stats.f_12988_, Stats.f_144255_);
        PlaytimeData.get(player.m_20194_()).recordLogin(
                player.m_20148_(), player.m_36316_().getName(), existingTicks);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlaytimeData.get(player.m_20194_()).recordLogout(
                    player.m_20148_(), player.m_36316_().getName(), System.currentTimeMillis());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in more than one phase; handling only END counts each tick once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        PlaytimeData data = PlaytimeData.get(event.getServer());
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            data.recordTick(player.m_20148_(), player.m_36316_().getName());
        }

        // Per-tick counting doesn't mark the data dirty; do it every 1200 ticks instead
        if (++ticksSinceSave >= 1200) {
            data.m_77762_();
            ticksSinceSave = 0;
        }
    }
}
