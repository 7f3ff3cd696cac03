// Stand-in for Minecraft's chest menu (the game is not available here): rows of nine slots over a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> type, int id, Inventory inventory, Container container, int rows) {
        super(type, id);
        this.container = container;
        this.rows = rows;
    }

    public static ChestMenu m_39246_(int id, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.f_39962_, id, inventory, container, 6);
    }

    @Override
    public Container container() {
        return container;
    }

    public int rows() {
        return rows;
    }

    /** Closing hands the container its stop-open call, after the carried stack is given back. */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }
}
