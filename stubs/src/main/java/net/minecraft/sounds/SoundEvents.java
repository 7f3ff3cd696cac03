// Stand-in for Minecraft's sound list (the game is not available here): the mod's command sound and the block
// break sound the stand-in plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent f_11871_ = new SoundEvent("minecraft:block.note_block.pling");
    public static final SoundEvent STONE_BREAK = new SoundEvent("minecraft:block.stone.break");

    private SoundEvents() {
    }
}
