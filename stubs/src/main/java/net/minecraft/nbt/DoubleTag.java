// Stand-in for Minecraft's NBT double tag (the game is not available here): type id 6.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    public DoubleTag(double value) {
        super((byte) 6, value);
    }
}
