/*
 * Keeps hologram data in step with the world from the server tick loop. Counters and the chunk
 * queue reset on server start and stop. The started handler and each of the first 200 ticks run a
 * full syncLoaded, and after that one runs every 100 ticks. Each chunk load is queued and synced
 * two ticks later, and the leaderboard refreshes every 300 ticks.
 */
package dev.ralvelix;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class HologramLeaderboardTicker {
    private static int reconciliationTicks;
    private static int leaderboardTicks;
    private static int startupTicks;
    /**
     * Counts END-phase ticks since the server started, and is the clock that PendingChunk due
     * ticks are measured against.
     */
    private static long serverTicks;
    /**
     * First-in first-out queue of loaded chunks. Each entry is due at serverTicks + 2 when added,
     * so due ticks never decrease along the queue.
     */
    private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();

    private HologramLeaderboardTicker() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        reconciliationTicks = 0;
        leaderboardTicks = 0;
        startupTicks = 0;
        serverTicks = 0;
        PENDING_CHUNKS.clear();
        HologramData.get(event.getServer()).syncLoaded(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        HologramData.get(event.getServer()).flush(event.getServer());
        PENDING_CHUNKS.clear();
        reconciliationTicks = 0;
        leaderboardTicks = 0;
        startupTicks = 0;
        serverTicks = 0;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        serverTicks++;
        if (startupTicks < 200) {
            startupTicks++;
            HologramData.get(event.getServer()).syncLoaded(event.getServer());
        }
        // Stopping at the first entry not yet due is only correct because due ticks are in order.
        // For example, a chunk loaded when serverTicks is 50 is handled on the tick that counter
        // reaches 52.
        while (!PENDING_CHUNKS.isEmpty() && PENDING_CHUNKS.peek().dueTick <= serverTicks) {
            PendingChunk pending = PENDING_CHUNKS.poll();
            // An entry that fails this check against the ticking server has already been polled,
            // so it is dropped rather than requeued.
            if (pending.level.m_7654_() == event.getServer()) {
                HologramData.get(event.getServer()).syncChunk(pending.level, pending.x, pending.z);
            }
        }
        // The pre-increment makes this fire on every 100th tick: counts 1 to 99 fall through, and
        // 100 runs the sync and resets to 0.
        if (++reconciliationTicks >= 100) {
            reconciliationTicks = 0;
            HologramData.get(event.getServer()).syncLoaded(event.getServer());
        }
        if (++leaderboardTicks >= 300) {
            leaderboardTicks = 0;
            HologramCommands.refreshLeaderboard(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            ChunkPos pos = event.getChunk().m_7697_();
            PENDING_CHUNKS.add(new PendingChunk(level, pos.f_45578_, pos.f_45579_, serverTicks + 2));
        }
    }

    private record PendingChunk(ServerLevel level, int x, int z, long dueTick) {}
}
