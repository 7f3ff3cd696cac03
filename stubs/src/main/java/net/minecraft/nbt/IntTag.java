// Stand-in for Minecraft's NBT int tag (the game is not available here): type id 3.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    public IntTag(int value) {
        super((byte) 3, value);
    }
}
