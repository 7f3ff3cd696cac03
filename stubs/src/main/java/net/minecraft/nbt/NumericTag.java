// Stand-in for Minecraft's numeric NBT tag base (the game is not available here): one immutable boxed value plus its type id.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final byte type;
    final Number value;

    NumericTag(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return type;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return switch (type) {
            case 1 -> value + "b";
            case 2 -> value + "s";
            case 4 -> value + "L";
            case 5 -> value + "f";
            case 6 -> value + "d";
            default -> value.toString();
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.type == type && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return type * 31 + value.hashCode();
    }
}
