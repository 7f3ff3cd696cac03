// Stand-in for Minecraft's NBT long tag (the game is not available here): type id 4.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    public LongTag(long value) {
        super((byte) 4, value);
    }
}
