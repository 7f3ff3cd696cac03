// Stand-in for Minecraft's entity pose (the game is not available here).
package net.minecraft.world.entity;

public enum Pose {
    STANDING, SITTING, SLEEPING
}
