// Stand-in for Minecraft's parsed item argument (the game is not available here).
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemInput(Item item) {
    public ItemStack m_120980_(int count, boolean checkOverstack) throws CommandSyntaxException {
        if (checkOverstack && count > item.m_41459_()) {
            throw new CommandSyntaxException("Can't give more than " + item.m_41459_() + " of that item");
        }
        return new ItemStack(item, count);
    }
}
