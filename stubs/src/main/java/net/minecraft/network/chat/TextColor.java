// Stand-in for Minecraft's text colour (the game is not available here): an RGB value, optionally named after a ChatFormatting colour.
package net.minecraft.network.chat;

import java.util.Locale;
import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb, null);
    }

    public static TextColor m_131270_(ChatFormatting formatting) {
        return formatting != null && formatting.m_126664_()
                ? new TextColor(formatting.m_126665_(), formatting.name().toLowerCase(Locale.ROOT)) : null;
    }

    public String m_131274_() {
        return name != null ? name : String.format("#%06X", value);
    }

    /**
     * Here, names match ignoring case and a bad hex string throws NumberFormatException.
     * Minecraft's parseColor needs the exact lowercase name and gives null for bad hex.
     */
    static TextColor parse(String text) {
        if (text.startsWith("#")) return m_131266_(Integer.parseInt(text.substring(1), 16));
        for (ChatFormatting formatting : ChatFormatting.values()) {
            if (formatting.m_126664_() && formatting.name().equalsIgnoreCase(text)) return m_131270_(formatting);
        }
        return null;
    }
}
