// Stand-in for Minecraft's hostile-mob marker (the game is not available here).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
