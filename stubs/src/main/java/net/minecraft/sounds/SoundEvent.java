// Stand-in for Minecraft's sound event (the game is not available here): a sound id.
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
