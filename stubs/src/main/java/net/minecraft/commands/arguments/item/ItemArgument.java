// Stand-in for Minecraft's item argument (the game is not available here): an item id from the item registry.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemArgument implements ArgumentType<ItemInput> {
    private final CommandBuildContext context;

    private ItemArgument(CommandBuildContext context) {
        this.context = context;
    }

    public static ItemArgument m_235279_(CommandBuildContext context) {
        return new ItemArgument(context);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Minecraft also reads an optional {NBT} part after the id; this stub takes everything up
        // to the next space as the id.
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String id = reader.getString().substring(start, reader.getCursor());
        ResourceLocation location = ResourceLocation.m_135820_(id);
        Item item = location == null ? null : context.items().m_7745_(location);
        if (item == null) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown item '" + id + "'");
        }
        return new ItemInput(item);
    }

    public static ItemInput m_120963_(CommandContext<CommandSourceStack> context, String argument) {
        return context.getArgument(argument, ItemInput.class);
    }
}
