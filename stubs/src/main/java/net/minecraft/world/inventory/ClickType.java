// Stand-in for Minecraft's menu click types (the game is not available here).
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE
}
