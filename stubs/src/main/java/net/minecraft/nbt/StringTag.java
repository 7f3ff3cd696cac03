// Stand-in for Minecraft's NBT string tag (the game is not available here): immutable string, SNBT double-quoted.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "null NBT string");
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public byte m_7060_() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /**
     * This always uses double quotes, while Minecraft switches to single quotes when the first
     * quote inside the text is a double quote.
     */
    static String quote(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '"') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
