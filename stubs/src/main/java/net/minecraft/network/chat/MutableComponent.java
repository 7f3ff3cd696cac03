// Stand-in for Minecraft's mutable chat component (the game is not available here): contents, a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/**
 * Equality here is identity, whereas Minecraft's MutableComponent overrides equals to compare
 * contents, style and siblings.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    public MutableComponent m_130948_(Style style) {
        return m_6270_(style.over(this.style));
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        return m_6270_(change.apply(style));
    }

    public MutableComponent m_130940_(ChatFormatting formatting) {
        return m_6270_(style.withFormat(formatting));
    }

    public MutableComponent m_130944_(ChatFormatting... formattings) {
        for (ChatFormatting formatting : formattings) m_130940_(formatting);
        return this;
    }
}
