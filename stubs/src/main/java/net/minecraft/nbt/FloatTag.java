// Stand-in for Minecraft's NBT float tag (the game is not available here): type id 5.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    public FloatTag(float value) {
        super((byte) 5, value);
    }
}
