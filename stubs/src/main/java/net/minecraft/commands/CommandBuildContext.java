// Stand-in for Minecraft's command build context (the game is not available here): the registries command
// arguments read.
package net.minecraft.commands;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public record CommandBuildContext(Registry<Item> items) {
    public CommandBuildContext() {
        this(BuiltInRegistries.f_257033_);
    }
}
