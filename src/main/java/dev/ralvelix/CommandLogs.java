/*
 * Records each player-run command at the head of a bounded deque that /seelogs shares. /seelogs
 * prints a header and then entries read from the head, so the newest come first.
 */
package dev.ralvelix;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps the latest commands run by players in memory, and /seelogs shows the most recent to the
 * sender, newest first. Console commands are not recorded.
 */
public final class CommandLogs {
    /**
     * Adding the 101st entry drops the oldest one from the tail.
     */
    private static final int MAX_ENTRIES = 100;
    private static final int SHOWN = 10;
    private static final Deque<String> LOGS = new ArrayDeque<>();

    private CommandLogs() {
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Sources whose entity is not a player, such as the console, return here without being
        // logged.
        if (!(event.getParseResults().getContext().getSource().m_81373_() instanceof ServerPlayer player)) {
            return;
        }
        String input = event.getParseResults().getReader().getString().strip();
        // Input is logged with exactly one leading slash whether or not one was typed: leaderboard
        // 3 becomes LogUser: /leaderboard 3.
        LOGS.addFirst(player.m_36316_().getName() + ": /" + (input.startsWith("/") ? input.substring(1) : input));
        if (LOGS.size() > MAX_ENTRIES) {
            LOGS.removeLast();
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("seelogs")
                .requires(LunchPermissions.require("seelogs"))
                .executes(context -> {
                    RalveLixMessages.sendSuccess(context.getSource(), Component.m_237113_("Recent commands:"), false);
                    // With fewer than SHOWN entries, only those are printed after the header.
                    LOGS.stream().limit(SHOWN).forEach(line ->
                            RalveLixMessages.sendSuccess(context.getSource(), Component.m_237113_(line), false));
                    return 1;
                }));
    }
}
