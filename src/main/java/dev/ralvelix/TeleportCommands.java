/*
 * Replaces the built-in /tp with a permission-gated version. removeVanillaTp deletes the existing
 * root child named tp by reflection before register adds the new tree, so the two calls must run
 * in that order. Each branch resolves its arguments and calls one helper. The helper moves a
 * player to another player's level, position and rotation, or to coordinates in the source's level
 * while keeping the mover's rotation. Helpers that move the sender require the source to be a
 * player and fail with a command error otherwise.
 */
package dev.ralvelix;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class TeleportCommands {
    private TeleportCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        removeVanillaTp(event);
        // The branches are /tp <position>, /tp all [destination], /tp <target>, /tp <target>
        // <destination> and /tp <target> <position>. A lone player argument sends the sender to
        // that player.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("tp")
                .requires(LunchPermissions.require("tp"))
                .then(Commands.m_82129_("position", Vec3Argument.m_120841_())
                        .executes(c -> tpSelf(c.getSource(), c.getSource().m_81372_(), Vec3Argument.m_120844_(c, "position"))))
                .then(Commands.m_82127_("all")
                        .executes(c -> tpAll(c.getSource(), null))
                        .then(Commands.m_82129_("destination", EntityArgument.m_91466_())
                                .executes(c -> tpAll(c.getSource(), EntityArgument.m_91474_(c, "destination")))))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(c -> tpSelf(c.getSource(), EntityArgument.m_91474_(c, "target")))
                        .then(Commands.m_82129_("destination", EntityArgument.m_91466_())
                                .executes(c -> teleport(c.getSource(), EntityArgument.m_91474_(c, "target"),
                                        EntityArgument.m_91474_(c, "destination"))))
                        .then(Commands.m_82129_("position", Vec3Argument.m_120841_())
                                .executes(c -> teleport(c.getSource(), EntityArgument.m_91474_(c, "target"),
                                        c.getSource().m_81372_(), Vec3Argument.m_120844_(c, "position")))));
        // Registered only after the removal, because Brigadier merges a new node into an existing
        // child of the same name instead of replacing it.
        event.getDispatcher().register(root);
    }

    // Drops the vanilla /tp node from the dispatcher root so this /tp can take its place
    @SuppressWarnings("unchecked")
    private static void removeVanillaTp(RegisterCommandsEvent event) {
        try {
            // Brigadier offers no removal call, so the private children map of the root node is
            // edited directly.
            Field children = CommandNode.class.getDeclaredField("children");
            children.setAccessible(true);
            ((Map<String, ?>) children.get(event.getDispatcher().getRoot())).remove("tp");
        } catch (ReflectiveOperationException exception) {
            // A failure stops command registration rather than letting the new tree merge into the
            // vanilla one.
            throw new IllegalStateException("Could not replace vanilla /tp with RalveLix /tp.", exception);
        }
    }

    private static int tpSelf(CommandSourceStack source, ServerPlayer destination) throws CommandSyntaxException {
        // Throws a command syntax exception when the source is not a player, such as the console.
        ServerPlayer player = source.m_81375_();
        // Copies the destination's level, coordinates, yaw and pitch, so teleports across
        // dimensions land facing the same way.
        player.m_8999_(destination.m_284548_(), destination.m_20185_(), destination.m_20186_(), destination.m_20189_(),
                destination.m_146908_(), destination.m_146909_());
        RalveLixMessages.sendSuccess(source, Component.m_237113_("Teleported to " + destination.m_36316_().getName() + "."), false);
        return 1;
    }

    private static int teleport(CommandSourceStack source, ServerPlayer target, ServerPlayer destination) {
        target.m_8999_(destination.m_284548_(), destination.m_20185_(), destination.m_20186_(), destination.m_20189_(),
                destination.m_146908_(), destination.m_146909_());
        RalveLixMessages.sendSuccess(source, Component.m_237113_("Teleported " + target.m_36316_().getName()
                + " to " + destination.m_36316_().getName() + "."), false);
        return 1;
    }

    private static int teleport(CommandSourceStack source, ServerPlayer target, ServerLevel level, Vec3 position) {
        // Keeps the target's own rotation; only the level and position change.
        target.m_8999_(level, position.f_82479_, position.f_82480_, position.f_82481_, target.m_146908_(), target.m_146909_());
        RalveLixMessages.sendSuccess(source, Component.m_237113_("Teleported " + target.m_36316_().getName()
                + " to coordinates."), false);
        return 1;
    }

    private static int tpSelf(CommandSourceStack source, ServerLevel level, Vec3 position) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        player.m_8999_(level, position.f_82479_, position.f_82480_, position.f_82481_, player.m_146908_(), player.m_146909_());
        RalveLixMessages.sendSuccess(source, Component.m_237113_("Teleported to coordinates."), false);
        return 1;
    }

    private static int tpAll(CommandSourceStack source, ServerPlayer destination) throws CommandSyntaxException {
        // With no destination the sender is the anchor, which throws when the sender is not a
        // player.
        ServerPlayer anchor = destination == null ? source.m_81375_() : destination;
        Collection<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();
        for (ServerPlayer player : players) {
            // The anchor is skipped by UUID; everyone else moves to the anchor's level, position
            // and rotation.
            if (!player.m_20148_().equals(anchor.m_20148_())) {
                player.m_8999_(anchor.m_284548_(), anchor.m_20185_(), anchor.m_20186_(), anchor.m_20189_(), anchor.m_146908_(), anchor.m_146909_());
            }
        }
        RalveLixMessages.sendSuccess(source, Component.m_237113_("Teleported " + players.size()
                + " players to " + anchor.m_36316_().getName() + "."), false);
        return players.size();
    }
}
