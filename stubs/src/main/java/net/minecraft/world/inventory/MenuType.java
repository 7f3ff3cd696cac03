// Stand-in for Minecraft's menu types (the game is not available here): chest menus by row count.
package net.minecraft.world.inventory;

public record MenuType<T extends AbstractContainerMenu>(int rows) {
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>(3);
    public static final MenuType<ChestMenu> f_39962_ = new MenuType<>(6);
}
