// Stand-in for Minecraft's immutable chat style (the game is not available here): colour, flags and click/hover events; null = unset.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Has no insertion text or font, unlike Minecraft's Style, so over merges only the colour, the
 * five flags and the two events. It also has no equals, so two styles with the same values count
 * as equal only when they are one object.
 */
public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null);
    final TextColor color;
    final Boolean bold, italic, underlined, strikethrough, obfuscated;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style m_131148_(TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_131140_(ChatFormatting formatting) {
        return m_131148_(TextColor.m_131270_(formatting));
    }

    public Style m_178520_(int rgb) {
        return m_131148_(TextColor.m_131266_(rgb));
    }

    public Style m_131136_(Boolean bold) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_131155_(Boolean italic) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_131162_(Boolean underlined) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_178522_(Boolean strikethrough) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_178524_(Boolean obfuscated) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_131142_(ClickEvent clickEvent) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_131144_(HoverEvent hoverEvent) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    Style over(Style under) {
        return new Style(color != null ? color : under.color, bold != null ? bold : under.bold,
                italic != null ? italic : under.italic, underlined != null ? underlined : under.underlined,
                strikethrough != null ? strikethrough : under.strikethrough,
                obfuscated != null ? obfuscated : under.obfuscated,
                clickEvent != null ? clickEvent : under.clickEvent, hoverEvent != null ? hoverEvent : under.hoverEvent);
    }

    Style withFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            case UNDERLINE -> m_131162_(true);
            case STRIKETHROUGH -> m_178522_(true);
            case OBFUSCATED -> m_178524_(true);
            case RESET -> f_131099_;
            default -> m_131140_(formatting);
        };
    }
}
