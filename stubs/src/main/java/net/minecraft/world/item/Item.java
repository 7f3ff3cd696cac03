// Stand-in for Minecraft's item (the game is not available here): a registered id with a name, a stack limit
// and the slot it is worn in.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;

public class Item {
    private final int maxStackSize;
    private final EquipmentSlot slot;

    public Item(int maxStackSize, EquipmentSlot slot) {
        this.maxStackSize = maxStackSize;
        this.slot = slot;
    }

    public int m_41459_() {
        return maxStackSize;
    }

    public EquipmentSlot slot() {
        return slot;
    }

    public String name() {
        String words = BuiltInRegistries.f_257033_.m_7981_(this).m_135815_().replace('_', ' ');
        StringBuilder name = new StringBuilder();
        for (String word : words.split(" ")) {
            name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
