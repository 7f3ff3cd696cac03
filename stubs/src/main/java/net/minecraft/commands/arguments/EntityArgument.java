// Stand-in for Minecraft's entity argument (the game is not available here): one online player, by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Minecraft's player argument also accepts selectors such as @p and UUIDs; this stub reads
        // only a bare name.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw new CommandSyntaxException("Expected a player name");
        }
        return name;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String argument) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81377_().m_6846_().m_11255_(context.getArgument(argument, String.class));
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
