/*
 * Registers a permission-gated timer command whose create and start verbs store a named countdown
 * at the sender's position, stop removes it, and list prints each one with its remaining time.
 * Timers live in TimerData, while the boss bars and the last second drawn on each bar are kept in
 * BARS and LAST_SHOWN_SECOND under the timer's key. In the END phase, whenever m_129921_() is a
 * multiple of 10, the tick handler drops timers that have run out and passes the rest to
 * updateTimer. updateTimer redraws a bar when its shown second changes and adds or removes players
 * so that exactly those within the radius in the same dimension see it.
 */
package dev.ralvelix;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class TimerManager {
    /**
     * Upper bound for the seconds argument: one week, or 604800 seconds.
     */
    private static final int MAX_SECONDS = 7 * 24 * 60 * 60;
    private static final int MAX_RADIUS = 100_000;
    /**
     * Boss bars per timer. updateTimer creates them on first use, and they are removed when a
     * timer is replaced, stopped or expires.
     */
    private static final Map<String, ServerBossEvent> BARS = new HashMap<>();
    /**
     * Remaining whole seconds last written to each bar, so a bar is only re-titled when that
     * number changes. Entries are removed along with the bar, so a new bar is drawn on its first
     * update.
     */
    private static final Map<String, Long> LAST_SHOWN_SECOND = new HashMap<>();

    private TimerManager() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("timer")
                .requires(LunchPermissions.require("timer"));

        // Both verbs build identical argument chains, so create and start run the same create
        // method.
        root.then(createBranch("create"));
        root.then(createBranch("start"));

        root.then(Commands.m_82127_("stop")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> stop(
                                context.getSource(),
                                StringArgumentType.getString(context, "name")))));

        root.then(Commands.m_82127_("list")
                .executes(context -> list(context.getSource())));

        event.getDispatcher().register(root);
    }

    /**
     * Builds verb, name, seconds, radius. Brigadier rejects seconds outside 1..MAX_SECONDS and
     * radius outside 1..MAX_RADIUS before create runs, so seconds is never zero.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createBranch(String verb) {
        return Commands.m_82127_(verb)
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, MAX_SECONDS))
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                                        .executes(context -> create(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "name"),
                                                IntegerArgumentType.getInteger(context, "seconds"),
                                                IntegerArgumentType.getInteger(context, "radius"))))));
    }

    /**
     * Records the sender's dimension and position with the current wall-clock time as the start.
     * It then draws the bar at once instead of waiting for the next tick pass.
     */
    private static int create(CommandSourceStack source, String name, int seconds, int radius) {
        TimerData data = TimerData.get(source.m_81377_());
        TimerData.Timer timer = new TimerData.Timer(name, source.m_81372_().m_46472_().m_135782_().toString(),
                source.m_81371_().f_82479_, source.m_81371_().f_82480_, source.m_81371_().f_82481_, seconds, radius,
                System.currentTimeMillis());
        data.put(timer);
        // Dropping any earlier bar and its cached second under this key makes updateTimer build a
        // fresh bar and write its title and progress immediately.
        ServerBossEvent old = BARS.remove(timer.key());
        if (old != null) {
            old.m_7706_();
        }
        LAST_SHOWN_SECOND.remove(timer.key());
        updateTimer(source.m_81377_(), timer, System.currentTimeMillis());
        RalveLixMessages.sendSuccess(source,
                Component.m_237113_("Timer '" + name + "' started for " + format(seconds) + " with a " + radius + " block display radius."),
                true);
        return 1;
    }

    private static int stop(CommandSourceStack source, String name) {
        TimerData data = TimerData.get(source.m_81377_());
        // When TimerData had no such timer, the bar maps are left untouched and 0 is returned as
        // the command result.
        if (!data.remove(name)) {
            RalveLixMessages.sendFailure(source, Component.m_237113_("No running timer named '" + name + "'."));
            return 0;
        }
        ServerBossEvent bar = BARS.remove(name.toLowerCase(Locale.ROOT));
        if (bar != null) {
            bar.m_7706_();
        }
        LAST_SHOWN_SECOND.remove(name.toLowerCase(Locale.ROOT));
        RalveLixMessages.sendSuccess(source, Component.m_237113_("Timer '" + name + "' stopped."), true);
        return 1;
    }

    private static int list(CommandSourceStack source) {
        List<TimerData.Timer> timers = TimerData.get(source.m_81377_()).all();
        RalveLixMessages.sendSuccess(source, Component.m_237113_("Running timers: " + timers.size()), false);
        long now = System.currentTimeMillis();
        for (TimerData.Timer timer : timers) {
            // Remaining milliseconds are rounded up to whole seconds, so 1500 ms prints as 00:02.
            long remaining = timer.remainingMillis(now);
            RalveLixMessages.sendSuccess(source,
                    Component.m_237113_(timer.name() + " — " + format((int) Math.ceil(remaining / 1000.0)) + " remaining, radius "
                            + timer.radius() + " blocks, " + timer.dimension()), false);
        }
        return 1;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 10 != 0) {
            return;
        }
        TimerData data = TimerData.get(event.getServer());
        long now = System.currentTimeMillis();
        // Expired timers are removed from storage and their bars dropped. The continue skips
        // updateTimer, so no bar is recreated for them.
        for (TimerData.Timer timer : data.all()) {
            if (timer.remainingMillis(now) <= 0L) {
                data.remove(timer.name());
                ServerBossEvent expired = BARS.remove(timer.key());
                if (expired != null) {
                    expired.m_7706_();
                }
                LAST_SHOWN_SECOND.remove(timer.key());
                continue;
            }
            updateTimer(event.getServer(), timer, now);
        }
    }

    private static void updateTimer(MinecraftServer server, TimerData.Timer timer, long now) {
        ServerBossEvent bar = BARS.computeIfAbsent(timer.key(), ignored -> new ServerBossEvent(
                Component.m_237113_(timer.name()), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS));
        long remaining = timer.remainingMillis(now);
        // Round up so the bar shows a full second until it has actually elapsed
        long remainingSeconds = (remaining + 999L) / 1000L;
        // Long.equals(null) is false, so a timer with no cached second is always drawn on its
        // first update.
        if (!Long.valueOf(remainingSeconds).equals(LAST_SHOWN_SECOND.get(timer.key()))) {
            bar.m_6456_(Component.m_237113_(timer.name() + " · " + format((int) remainingSeconds)));
            // Fill is remaining time over total duration, clamped to 0..1. For example, 30000 ms
            // left with a durationSeconds of 60 gives 0.5.
            bar.m_142711_(Math.max(0.0F, Math.min(1.0F, remaining / (timer.durationSeconds() * 1000.0F))));
            LAST_SHOWN_SECOND.put(timer.key(), remainingSeconds);
        }
        // The squared radius is compared with the squared distance, which avoids a square root; a
        // radius of 100 gives 10000.
        double radiusSquared = (double) timer.radius() * timer.radius();
        Set<ServerPlayer> desired = new HashSet<>();
        String dimension = timer.dimension();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_9236_().m_46472_().m_135782_().toString().equals(dimension)) {
                Vec3 center = new Vec3(timer.x(), timer.y(), timer.z());
                if (player.m_20182_().m_82557_(center) <= radiusSquared) {
                    desired.add(player);
                }
            }
        }
        // The viewer set is copied first, so removing players does not change the collection being
        // iterated.
        for (ServerPlayer current : Set.copyOf(bar.m_8324_())) {
            if (!desired.contains(current)) {
                bar.m_6539_(current);
            }
        }
        for (ServerPlayer player : desired) {
            if (!bar.m_8324_().contains(player)) {
                bar.m_6543_(player);
            }
        }
    }

    /**
     * Uses H:MM:SS from one hour up and MM:SS below that; 3725 gives 1:02:05 and 65 gives 01:05.
     */
    private static String format(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int remainder = seconds % 60;
        return hours > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, remainder)
                : String.format(Locale.ROOT, "%02d:%02d", minutes, remainder);
    }
}
