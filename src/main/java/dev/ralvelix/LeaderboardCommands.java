/*
 * Registers /leaderboard, which shows playtime from PlaytimeData either as numbered pages or for
 * one named player. The single argument is tried as a page number first and otherwise treated as a
 * name. Pages list players with the most ticks first, ties ordered by name ignoring case. They end
 * with clickable buttons that rerun the command for the neighbouring page.
 */
package dev.ralvelix;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class LeaderboardCommands {
    /**
     * Rows per page. It sets both the page count and the start index of each page.
     */
    private static final int PAGE_SIZE = 10;

    private LeaderboardCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("leaderboard")
                .requires(LunchPermissions.require("leaderboard"))
                .executes(context -> showPage(context.getSource(), 1))
                .then(Commands.m_82129_("page_or_player", StringArgumentType.word())
                        .executes(context -> {
                            String query = StringArgumentType.getString(context, "page_or_player");
                            try {
                                // Any argument that parses as an int is read as a page, including
                                // a name made only of digits. A failed parse falls through to a
                                // player lookup.
                                return showPage(context.getSource(), Integer.parseInt(query));
                            } catch (NumberFormatException ignored) {
                                return showPlayer(context.getSource(), query);
                            }
                        })));
    }

    private static int showPage(CommandSourceStack source, int page) {
        List<PlaytimeData.PlayerStats> players = PlaytimeData.get(source.m_81377_()).all();
        // Sorts the list returned by all() in place: highest ticks first, with names compared
        // ignoring case among equal ticks.
        players.sort(Comparator.comparingLong(PlaytimeData.PlayerStats::ticks).reversed()
                .thenComparing(PlaytimeData.PlayerStats::name, String.CASE_INSENSITIVE_ORDER));
        if (players.isEmpty()) {
            send(source, Component.m_237113_("No playtime records yet."));
            return 1;
        }

        // Ceiling division, so 23 players give (23 + 9) / 10 = 3 pages.
        int pages = (players.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        // Also rejects 0 and negative numbers typed as the argument, and returns 0 instead of 1.
        if (page < 1 || page > pages) {
            send(source, Component.m_237113_("Page must be between 1 and " + pages + "."));
            return 0;
        }

        send(source, Component.m_237113_("Global playtime leaderboard — page " + page + "/" + pages));
        // Page 3 of 23 players starts at index 20 and shows ranks 21 to 23, each rank being the
        // index plus one.
        int start = (page - 1) * PAGE_SIZE;
        for (int index = start; index < Math.min(start + PAGE_SIZE, players.size()); index++) {
            PlaytimeData.PlayerStats stats = players.get(index);
            send(source, Component.m_237113_(String.format("%d. %s — %s",
                    index + 1, stats.name(), formatPlaytime(stats.ticks()))));
        }

        MutableComponent navigation = Component.m_237119_();
        // The spacer follows Previous only, so it separates the two buttons when both appear.
        if (page > 1) navigation.m_7220_(button("« Previous", page - 1)).m_7220_(Component.m_237113_("     "));
        if (page < pages) navigation.m_7220_(button("Next »", page + 1));
        // A single page produces no buttons, so no empty line is sent.
        if (!navigation.getString().isEmpty()) send(source, navigation);
        return 1;
    }

    private static int showPlayer(CommandSourceStack source, String name) {
        PlaytimeData.PlayerStats stats = PlaytimeData.get(source.m_81377_()).findByName(name);
        if (stats == null) {
            send(source, Component.m_237113_("No playtime data found for " + name + "."));
            return 0;
        }
        send(source, Component.m_237113_("Playtime for " + stats.name() + ": "
                + formatPlaytime(stats.ticks())));
        return 1;
    }

    /**
     * Clicking runs /leaderboard with the page number, which the numeric branch of the argument
     * handles.
     */
    private static Component button(String label, int page) {
        return Component.m_237113_("[" + label + "]").m_6270_(Style.f_131099_
                .m_178520_(0x55FFFF)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/leaderboard " + page))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Open page " + page))));
    }

    private static void send(CommandSourceStack source, Component text) {
        RalveLixMessages.sendSuccess(source, text, false);
    }

    static String formatPlaytime(long ticks) {
        // Twenty ticks make a second. For example, 1,800,000 ticks are 90,000 seconds, giving "1d
        // 1h 0m".
        long totalSeconds = ticks / 20L;
        long days = totalSeconds / 86_400L;
        long hours = (totalSeconds % 86_400L) / 3_600L;
        long minutes = (totalSeconds % 3_600L) / 60L;
        // Leading units are dropped only when zero: under a day shows hours and minutes, under an
        // hour shows only minutes, and under a minute gives "0m".
        if (days > 0) return days + "d " + hours + "h " + minutes + "m";
        if (hours > 0) return hours + "h " + minutes + "m";
        return minutes + "m";
    }
}
