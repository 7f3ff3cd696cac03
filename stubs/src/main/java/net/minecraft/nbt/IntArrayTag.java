// Stand-in for Minecraft's NBT int array tag (the game is not available here): type id 11, SNBT [I;1,2].
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public final class IntArrayTag implements Tag {
    final int[] value;

    /**
     * Null is rejected here, while Minecraft's constructor stores the array without a check.
     */
    public IntArrayTag(int[] value) {
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public byte m_7060_() {
        return 11;
    }

    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(value.clone());
    }

    @Override
    public String toString() {
        return Arrays.stream(value).mapToObj(Integer::toString).collect(Collectors.joining(",", "[I;", "]"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag a && Arrays.equals(a.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
