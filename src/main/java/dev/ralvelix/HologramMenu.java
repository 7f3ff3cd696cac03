/*
 * Chest-style menu whose top slots act as buttons. A plain left pickup on one passes the slot
 * index to the supplied handler, and every other click there does nothing, so items in the top
 * container cannot be moved. Player inventory slots behave normally.
 */
package dev.ralvelix;

import java.util.function.IntConsumer;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

final class HologramMenu extends ChestMenu {
    private final int topSize;
    private final IntConsumer clickHandler;

    HologramMenu(int id, Inventory inventory, SimpleContainer container, int rows, IntConsumer clickHandler) {
        // Three rows pick the first menu type, and any other row count picks the second.
        super(rows == 3 ? MenuType.f_39959_ : MenuType.f_39962_, id, inventory, container, rows);
        this.topSize = rows * 9;
        this.clickHandler = clickHandler;
    }

    @Override
    public void m_150399_(int slotId, int dragType, ClickType clickType, Player player) {
        // Negative ids and slots at or past topSize, which are the player's inventory, get the
        // normal handling.
        if (slotId < 0 || slotId >= topSize) {
            super.m_150399_(slotId, dragType, clickType, player);
            return;
        }
        if (clickType == ClickType.PICKUP && dragType == 0) {
            clickHandler.accept(slotId);
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // This override moves nothing and always returns the same constant stack.
        return ItemStack.f_41583_;
    }
}
