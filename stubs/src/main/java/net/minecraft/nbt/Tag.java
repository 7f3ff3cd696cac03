// Stand-in for Minecraft's NBT tag interface (the game is not available here): type id, deep copy, SNBT via toString().
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();

    Tag m_6426_();
}
