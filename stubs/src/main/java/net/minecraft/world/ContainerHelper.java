// Stand-in for Minecraft's container helpers (the game is not available here).
package net.minecraft.world;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static ItemStack m_18969_(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || items.get(slot).m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        return items.get(slot).m_41620_(amount);
    }
}
