/*
 * Builds chat components whose characters each get a colour between two RGB values, and sends
 * prefixed command feedback. gradient and gradientPrefix both split text into one-character
 * components and colour them with interpolate, one channel at a time. format puts the "[RalveLix]
 * " gradient prefix in front of a message, and sendSuccess and sendFailure pass formatted text to
 * the source.
 */
package dev.ralvelix;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class RalveLixMessages {

    private static final String PREFIX = "[RalveLix] ";
    private static final int START_COLOR = 0x00FFFF;
    private static final int END_COLOR = 0x00CC66;

    private RalveLixMessages() {
    }

    public static MutableComponent format(Component message) {
        return gradientPrefix().m_7220_(message);
    }

    public static MutableComponent gradient(String text) {
        return gradient(text, START_COLOR, END_COLOR);
    }

    public static MutableComponent gradient(String text, int startColor, int endColor) {
        MutableComponent result = Component.m_237119_();
        for (int i = 0; i < text.length(); i++) {
            // Progress runs from 0 at the first character to 1 at the last; a one-character string
            // takes the start colour, which avoids dividing by zero. For "ab" the two characters
            // get 0.0 and 1.0. An empty string yields an empty component.
            double progress = text.length() == 1 ? 0.0D : (double) i / (text.length() - 1);
            result.m_7220_(Component.m_237113_(text.substring(i, i + 1))
                    .m_130948_(Style.f_131099_
                            .m_131148_(TextColor.m_131266_(interpolate(startColor, endColor, progress)))
                            .m_131136_(true)));
        }
        return result;
    }

    public static void sendSuccess(CommandSourceStack source, Component message, boolean broadcastToOps) {
        // The message is wrapped in a supplier, so format runs only when the source asks for the
        // text.
        source.m_288197_(() -> format(message), broadcastToOps);
    }

    public static void sendFailure(CommandSourceStack source, Component message) {
        source.m_81352_(format(message));
    }

    private static MutableComponent gradientPrefix() {
        MutableComponent prefix = Component.m_237119_();
        // Uses the same per-char math as gradient. PREFIX has 11 chars, so char i gets progress
        // i/10 and the last char is exactly END_COLOR.
        for (int i = 0; i < PREFIX.length(); i++) {
            double progress = PREFIX.length() == 1 ? 0.0D : (double) i / (PREFIX.length() - 1);
            int color = interpolate(START_COLOR, END_COLOR, progress);
            Style style = Style.f_131099_.m_131148_(TextColor.m_131266_(color)).m_131136_(true);
            prefix.m_7220_(Component.m_237113_(PREFIX.substring(i, i + 1)).m_6270_(style));
        }
        return prefix;
    }

    private static int interpolate(int start, int end, double progress) {
        int red = channel(start, end, 16, progress);
        int green = channel(start, end, 8, progress);
        int blue = channel(start, end, 0, progress);
        // Rebuilds 0xRRGGBB; each channel stays within 0..255 because it lies between two 8-bit
        // values.
        return (red << 16) | (green << 8) | blue;
    }

    private static int channel(int start, int end, int shift, double progress) {
        int from = (start >> shift) & 0xFF;
        int to = (end >> shift) & 0xFF;
        // Rounds to the nearest value; e.g. green going from 0xFF (255) to 0xCC (204) at progress
        // 0.5 gives 255 - 25.5 = 229.5, which rounds to 230.
        return (int) Math.round(from + (to - from) * progress);
    }
}
