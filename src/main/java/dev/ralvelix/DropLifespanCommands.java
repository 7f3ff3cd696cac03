/*
 * Registers the server's commands with the Brigadier dispatcher when Forge fires the command
 * registration event, then passes the same event on to RalveLixCommands. Two drop-lifespan trees
 * are built from one template, three trees share the ralvelix root, and afk, maintenance and
 * unmaintenance stand alone. Each executes lambda calls a private static handler here, or
 * AfkManager. The handlers write to PlayerDropConfig or to the per-world RalveLixSettings and
 * reply through RalveLixMessages. Config values are saved right after they are set, and the
 * handlers in this class return 1 except for the hidden path's mismatch, which returns 0.
 */
package dev.ralvelix;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Registers the drop-lifespan, AFK, maintenance and profile commands, then hands the rest to
 * RalveLixCommands.
 */
public final class DropLifespanCommands {
    /**
     * Upper bound for the seconds argument: 60 * 60 * 24 = 86400, one day, so the parser accepts 1
     * to 86400 before set ever runs.
     */
    private static final int MAX_SECONDS = 60 * 60 * 24;

    private DropLifespanCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both names get the same tree from command(name); only the permission key passed to
        // LunchPermissions differs, so each name can be granted on its own.
        event.getDispatcher().register(command("playerdroplifespan"));
        event.getDispatcher().register(command("droplifespan"));
        // Brigadier merges repeated registrations of the "ralvelix" literal into one node,
        // so the three trees here share one root. All three use the same requirement, so access
        // does not depend on which one is kept.
        event.getDispatcher().register(Commands.m_82127_("ralvelix")
                .requires(LunchPermissions.require("ralvelix"))
                .executes(context -> help(context.getSource()))
                .then(Commands.m_82129_("hidden_action", StringArgumentType.word())
                        .then(Commands.m_82129_("hidden_profile", StringArgumentType.word())
                                .then(Commands.m_82129_("hidden_code", IntegerArgumentType.integer())
                                        .executes(context -> {
                                            String action = StringArgumentType.getString(context, "hidden_action");
                                            String profile = StringArgumentType.getString(context, "hidden_profile");
                                            int code = IntegerArgumentType.getInteger(context, "hidden_code");
                                            // Only this exact triple loads the profile;
                                            // String.equals is case-sensitive, so "Load" or
                                            // "lunchsmp" falls through to the failure message and
                                            // a result of 0.
                                            if (action.equals("load") && profile.equals("lunchSMP") && code == 2468) {
                                                return loadLunchSmp(context.getSource());
                                            }
                                            RalveLixMessages.sendFailure(context.getSource(), Component.m_237113_("Unknown RalveLix command."));
                                            return 0;
                                        })))));
        // Second contribution to the ralvelix root: config afk duration accepts 1 to 1440 minutes
        // (24 * 60), so 0 or 1441 is rejected by the argument parser before setAfkDuration runs.
        event.getDispatcher().register(Commands.m_82127_("ralvelix")
                .requires(LunchPermissions.require("ralvelix"))
                .then(Commands.m_82127_("config")
                        .then(Commands.m_82127_("afk")
                                .then(Commands.m_82127_("duration")
                                        .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1, 24 * 60))
                                                .executes(context -> setAfkDuration(context.getSource(), IntegerArgumentType.getInteger(context, "minutes")))))))
        );
        // Unlike the ralvelix subtrees, /afk returns whatever AfkManager.toggleAfk returns as the
        // command result.
        event.getDispatcher().register(Commands.m_82127_("afk")
                .requires(LunchPermissions.require("afk"))
                .executes(context -> AfkManager.toggleAfk(context.getSource())));
        // Maintenance mode commands.
        event.getDispatcher().register(Commands.m_82127_("ralvelix")
                .requires(LunchPermissions.require("ralvelix"))
                .then(Commands.m_82127_("maintenance")
                        .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                                .executes(context -> setMaintenance(context.getSource(), StringArgumentType.getString(context, "reason"))))));
        // Bare /maintenance enables maintenance with the default reason; with the greedy argument
        // the rest of the line, spaces included, becomes the reason, and both paths end in the
        // same setMaintenance as /ralvelix maintenance.
        event.getDispatcher().register(Commands.m_82127_("maintenance")
                .requires(LunchPermissions.require("maintenance"))
                .executes(context -> setMaintenance(context.getSource(), "Maintenance in progress"))
                .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                        .executes(context -> setMaintenance(context.getSource(), StringArgumentType.getString(context, "reason")))));
        event.getDispatcher().register(Commands.m_82127_("unmaintenance")
                .requires(LunchPermissions.require("unmaintenance"))
                .executes(context -> {
                    // Passing null clears only the flag; the stored reason stays for the next time.
                    RalveLixSettings.get(context.getSource().m_81377_()).setMaintenance(false, null);
                    RalveLixMessages.sendSuccess(context.getSource(), Component.m_237113_("Maintenance disabled."), true);
                    return 1;
                }));
        // Remaining commands are registered by RalveLixCommands on the same event and dispatcher.
        RalveLixCommands.register(event);
    }

    /**
     * The bare name prints help, get lists every type's current value, and set <type> <seconds>
     * changes one type.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> command(String name) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(name)
                .requires(LunchPermissions.require(name))
                .executes(context -> help(context.getSource()))
                .then(Commands.m_82127_("get").executes(context -> show(context.getSource())));
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set");
        // One literal per DropType, named by commandName(); the lambda captures this iteration's
        // type, so a type whose commandName is mobs makes "/droplifespan set mobs 300" call set
        // with that type and 300.
        for (PlayerDropConfig.DropType type : PlayerDropConfig.DropType.values()) {
            set.then(Commands.m_82127_(type.commandName())
                    .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, MAX_SECONDS))
                            .executes(context -> set(context.getSource(), type, IntegerArgumentType.getInteger(context, "seconds")))));
        }
        return root.then(set);
    }

    /**
     * Reads each type's live seconds() value in enum declaration order, one message per type.
     */
    private static int show(CommandSourceStack source) {
        for (PlayerDropConfig.DropType type : PlayerDropConfig.DropType.values()) {
            RalveLixMessages.sendSuccess(source, Component.m_237113_(type.commandName() + ": " + type.seconds() + " seconds"), false);
        }
        return 1;
    }

    /**
     * Stores the value on the type, saves the spec, then asks PlayerDropHandler to apply this
     * type's value to drops already loaded on the server, as the reply text states.
     */
    private static int set(CommandSourceStack source, PlayerDropConfig.DropType type, int seconds) {
        type.setSeconds(seconds);
        PlayerDropConfig.SPEC.save();
        PlayerDropHandler.updateLoadedDrops(source.m_81377_(), type);
        RalveLixMessages.sendSuccess(source,
                Component.m_237113_("Set " + type.commandName() + " drop lifespan to " + seconds + " seconds. The change also applies to currently loaded drops."), true);
        return 1;
    }

    /**
     * A fixed list sent line by line; it is not built from the dispatcher, so a new or renamed
     * command needs its line edited here by hand.
     */
    private static int help(CommandSourceStack source) {
        String[] lines = {
                "Available commands:",
                "/ralvelix config afk duration <minutes>",
                "/droplifespan get | set <natural|mobs|players> <seconds>",
                "/playerdroplifespan get | set <natural|mobs|players> <seconds>",
                "/invsee <player>",
                "/track <player>",
                "/info <message>",
                "/broadcast <message>",
                "/jail <player> [duration]",
                "/unjail <player>",
                "/kick <player> <reason>",
                "/ban <player> <duration> <reason>",
                "/mute <player> <duration> <reason>",
                "/unmute <player>",
                "/fly",
                "/vanish [true|false]",
                "/adminchat",
                "/leaderboard [page|player]",
                "/freeze <player>",
                "/unfreeze <player>",
                "/maintenance [reason]",
                "/unmaintenance",
                "/rename <name>",
                "/lore <text|clear>",
                "/mail send <player> <message>",
                "/mail read",
                "/hologram (or /holo) — open the hologram editor",
                "/staffmenu — manage online players and moderation actions",
                "/tp <player|x y z> — teleport, /tp <player> <destination|x y z>, /tp all [player]",
                "/npc — create and manage server-side NPCs",
                "/spawnprotect <x1 y1 z1 x2 y2 z2> <hostile|passive|both> — prevent mob spawns in a cuboid; /spawnprotect list|remove <id>",
                "/timer create <name> <seconds> <radius> — start a radius-limited bossbar countdown; /timer stop|list",
                "/pinata <mob> <punch_number> <item> [true|false] — optional fleeing AI (OP only)",
                "/afk — toggle your AFK status (available to everyone)"
        };
        for (String line : lines) {
            RalveLixMessages.sendSuccess(source, Component.m_237113_(line), false);
        }
        return 1;
    }

    /**
     * No range check is needed here, because the minutes argument already limits the value to
     * 1..1440.
     */
    private static int setAfkDuration(CommandSourceStack source, int minutes) {
        PlayerDropConfig.AFK_DURATION_MINUTES.set(minutes);
        PlayerDropConfig.SPEC.save();
        RalveLixMessages.sendSuccess(source, Component.m_237113_("AFK duration set to " + minutes + " minutes."), false);
        return 1;
    }

    /**
     * Empty or whitespace-only reasons fall back to the same default text that bare /maintenance
     * passes, so the stored reason and the reply from this method are never blank.
     */
    private static int setMaintenance(CommandSourceStack source, String reason) {
        if (reason.isBlank()) reason = "Maintenance in progress";
        RalveLixSettings.get(source.m_81377_()).setMaintenance(true, reason);
        RalveLixMessages.sendSuccess(source, Component.m_237113_("Maintenance enabled. Reason: " + reason), true);
        return 1;
    }

    /**
     * Loads the profile into this world's settings first, then imports bundled player records into
     * PlaytimeData and reports the returned count, e.g. "Imported 0 player records" when the
     * import returns 0.
     */
    private static int loadLunchSmp(CommandSourceStack source) {
        RalveLixSettings.get(source.m_81377_()).loadLunchSmpProfile();
        int imported = PlaytimeData.get(source.m_81377_()).importBundledPlayers();
        RalveLixMessages.sendSuccess(
                source,
                Component.m_237113_("LunchSMP profile enabled. Imported " + imported + " player records; settings are saved in this world."),
                false);
        return 1;
    }
}
