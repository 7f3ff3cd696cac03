// Stand-in for Minecraft's player abilities (the game is not available here).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_;
    public boolean f_35936_;
}
