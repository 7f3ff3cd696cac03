// Stand-in for Minecraft's resource location argument (the game is not available here): a namespace:path id.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public final class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    private ResourceLocationArgument() {
    }

    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    /** Reads the characters an id may hold (lowercase letters, digits, _ - . / :); the namespace defaults to minecraft. */
    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && "0123456789abcdefghijklmnopqrstuvwxyz_-./:".indexOf(reader.peek()) >= 0) {
            reader.skip();
        }
        ResourceLocation id = ResourceLocation.m_135820_(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid ID");
        }
        return id;
    }

    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String argument) {
        return context.getArgument(argument, ResourceLocation.class);
    }
}
