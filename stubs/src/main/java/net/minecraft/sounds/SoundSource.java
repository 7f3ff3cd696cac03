// Stand-in for Minecraft's sound categories (the game is not available here).
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS, BLOCKS
}
