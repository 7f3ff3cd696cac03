// Stand-in for Minecraft's NBT short tag (the game is not available here): type id 2.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    public ShortTag(short value) {
        super((byte) 2, value);
    }
}
