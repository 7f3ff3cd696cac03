// Stand-in for Minecraft's command source (the game is not available here): who runs a command, where, with
// which permission level, and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;

    public CommandSourceStack(CommandSource source, Entity entity, Vec3 position, ServerLevel level, int permissionLevel,
            String textName, MinecraftServer server) {
        this.source = source;
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public Vec3 m_81371_() {
        return position;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public String m_81368_() {
        return textName;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    /** Sends the reply to this source, and with broadcastToOps a grey copy to the other ops online. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        // Minecraft sends this only when the source accepts success output and is not silent; this
        // stub always sends it.
        source.m_213846_(text);
        // Minecraft sends the copy only under the sendCommandFeedback game rule, in italic grey,
        // and may also log it to the console; this stub does neither.
        if (broadcastToOps) {
            Component copy = Component.m_237113_("[" + textName + ": " + text.getString() + "]").m_130940_(ChatFormatting.GRAY);
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player != entity && player.m_20310_(2)) {
                    player.m_213846_(copy);
                }
            }
        }
    }

    public void m_81352_(Component message) {
        source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
