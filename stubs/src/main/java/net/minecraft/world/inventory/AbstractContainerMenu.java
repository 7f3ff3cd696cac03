// Stand-in for Minecraft's container menu (the game is not available here): a menu over a container's slots
// with the item carried on the cursor.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int f_38840_;
    private final MenuType<?> type;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> type, int id) {
        this.type = type;
        this.f_38840_ = id;
    }

    public abstract Container container();

    public ItemStack m_142621_() {
        return carried;
    }

    /** A left pickup takes the slot's stack onto the cursor, or puts the carried stack into an empty slot. */
    public void m_150399_(int slot, int button, ClickType type, Player player) {
        Container container = container();
        if (slot < 0 || slot >= container.m_6643_()) {
            return;
        }
        if (type == ClickType.QUICK_MOVE) {
            m_7648_(player, slot);
        } else if (carried.m_41619_()) {
            carried = container.m_7407_(slot, container.m_8020_(slot).m_41613_());
        } else if (container.m_8020_(slot).m_41619_()) {
            container.m_6836_(slot, carried);
            carried = ItemStack.f_41583_;
        }
    }

    public ItemStack m_7648_(Player player, int index) {
        ItemStack moved = container().m_7407_(index, container().m_8020_(index).m_41613_());
        if (!moved.m_41619_() && !player.m_150109_().m_36054_(moved.m_41777_())) {
            container().m_6836_(index, moved);
        }
        return moved;
    }

    public void m_6877_(Player player) {
        if (!carried.m_41619_() && !player.m_150109_().m_36054_(carried)) {
            player.m_36176_(carried, false);
        }
        carried = ItemStack.f_41583_;
    }
}
