/*
 * Adds a permission-gated /spawnprotect command for listing, removing and adding protection
 * regions, and cancels mob spawns that fall inside a matching region. Adding takes two corner
 * positions and a category word, stores the region in the dimension the command source is in, and
 * reports the new ID. Each handler returns 1 on success and 0 on a reported failure.
 */
package dev.ralvelix;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class SpawnProtectionManager {
    private SpawnProtectionManager() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The permission check sits on the root, so every branch below inherits it.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("spawnprotect")
                .requires(LunchPermissions.require("spawnprotect"));

        root.then(Commands.m_82127_("list").executes(context -> list(context.getSource())));
        // IDs start at 1, so Brigadier rejects 0 and negative values before remove runs.
        root.then(Commands.m_82127_("remove").then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                .executes(context -> remove(context.getSource(), IntegerArgumentType.getInteger(context, "id")))));

        // A bare integer right after the root starts this form, so it does not clash with the list
        // and remove words, e.g. /spawnprotect 0 60 0 20 80 20 hostile.
        root.then(Commands.m_82129_("x1", IntegerArgumentType.integer()).then(Commands.m_82129_("y1", IntegerArgumentType.integer())
                .then(Commands.m_82129_("z1", IntegerArgumentType.integer()).then(Commands.m_82129_("x2", IntegerArgumentType.integer())
                .then(Commands.m_82129_("y2", IntegerArgumentType.integer()).then(Commands.m_82129_("z2", IntegerArgumentType.integer())
                .then(Commands.m_82129_("type", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            // Only the three main names are suggested. Parse, called in add, also
                            // accepts aliases such as "all" and rejects anything else with a
                            // message.
                            builder.suggest("hostile");
                            builder.suggest("passive");
                            builder.suggest("both");
                            return builder.buildFuture();
                        })
                        .executes(context -> add(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "x1"),
                                IntegerArgumentType.getInteger(context, "y1"),
                                IntegerArgumentType.getInteger(context, "z1"),
                                IntegerArgumentType.getInteger(context, "x2"),
                                IntegerArgumentType.getInteger(context, "y2"),
                                IntegerArgumentType.getInteger(context, "z2"),
                                StringArgumentType.getString(context, "type"))))))))));

        event.getDispatcher().register(root);
    }

    private static int add(CommandSourceStack source, int x1, int y1, int z1, int x2, int y2, int z2, String rawType) {
        // An unknown type word is reported to the sender here, before anything is stored.
        SpawnProtectionData.Category category = SpawnProtectionData.Category.parse(rawType);
        if (category == null) {
            RalveLixMessages.sendFailure(source, Component.m_237113_("Choose hostile, passive, or both."));
            return 0;
        }

        // The region is stored for the dimension of the source's level, not one named in the
        // command. Corners may be in any order because add sorts them.
        SpawnProtectionData.Region region = SpawnProtectionData.get(source.m_81377_()).add(
                source.m_81372_().m_46472_().m_135782_().toString(), x1, y1, z1, x2, y2, z2, category);
        RalveLixMessages.sendSuccess(source, Component.m_237113_("Spawn protection region #" + region.id()
                + " added in " + region.dimension() + " for " + category.id() + " mobs."), true);
        return 1;
    }

    /**
     * Prints a count line, then one line per region with its sorted corners. With no regions, only
     * the count line, showing 0, appears.
     */
    private static int list(CommandSourceStack source) {
        List<SpawnProtectionData.Region> regions = SpawnProtectionData.get(source.m_81377_()).regions();
        RalveLixMessages.sendSuccess(source, Component.m_237113_("Spawn protection regions: " + regions.size()), false);
        for (SpawnProtectionData.Region region : regions) {
            RalveLixMessages.sendSuccess(source, Component.m_237113_("#" + region.id() + " "
                    + region.category().id() + " in " + region.dimension() + " ["
                    + region.minX() + " " + region.minY() + " " + region.minZ() + " → "
                    + region.maxX() + " " + region.maxY() + " " + region.maxZ() + "]"), false);
        }
        return 1;
    }

    private static int remove(CommandSourceStack source, int id) {
        // A false result means no region has this ID, including one already removed, since IDs are
        // not reused.
        if (!SpawnProtectionData.get(source.m_81377_()).remove(id)) {
            RalveLixMessages.sendFailure(source, Component.m_237113_("No spawn protection region with ID #" + id + "."));
            return 0;
        }

        RalveLixMessages.sendSuccess(source, Component.m_237113_("Spawn protection region #" + id + " removed."), true);
        return 1;
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Spawns in levels that are not server levels are left alone. The saved data is looked up
        // through the server level's server, while containment is checked against the level the
        // entity itself reports.
        if (event.getLevel() instanceof ServerLevel level && SpawnProtectionData.get(level.m_7654_())
                .blocks(event.getEntity().m_9236_(), event.getEntity())) {
            event.setSpawnCancelled(true);
        }
    }
}
