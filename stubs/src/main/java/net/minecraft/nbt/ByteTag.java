// Stand-in for Minecraft's NBT byte tag (the game is not available here): type id 1.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    public ByteTag(byte value) {
        super((byte) 1, value);
    }
}
