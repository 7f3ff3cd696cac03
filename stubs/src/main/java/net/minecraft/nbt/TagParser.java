// Stand-in for Minecraft's SNBT parser (the game is not available here): parses the text CompoundTag.toString() writes.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    /**
     * Here NaN and Infinity with an f or d suffix parse as numbers, while Minecraft reads such
     * tokens as strings.
     */
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+\\.?[0-9]*|\\.[0-9]+)(?:[eE][-+]?[0-9]+)?|NaN|[-+]?Infinity");
    private static final Pattern DOTTED = Pattern.compile("[-+]?(?:[0-9]+\\.[0-9]*|\\.[0-9]+)(?:[eE][-+]?[0-9]+)?");
    private static final int MAX_DEPTH = 512;
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag m_129359_(String snbt) throws CommandSyntaxException {
        TagParser parser = new TagParser(snbt);
        CompoundTag tag = parser.compound(0);
        parser.skip();
        if (parser.pos != snbt.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": ..." + text.substring(Math.max(0, pos - 10), Math.min(text.length(), pos + 10)));
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean next(char c) {
        skip();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!next(c)) throw error("Expected '" + c + "'");
    }

    private Tag value(int depth) throws CommandSyntaxException {
        if (depth > MAX_DEPTH) throw error("Too deeply nested");
        skip();
        char c = pos < text.length() ? text.charAt(pos) : 0;
        if (c == '{') return compound(depth);
        if (c == '[') return list(depth);
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        return scalar(token());
    }

    private CompoundTag compound(int depth) throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (next('}')) return tag;
        do {
            skip();
            char c = pos < text.length() ? text.charAt(pos) : 0;
            String key = c == '"' || c == '\'' ? quoted() : token();
            expect(':');
            tag.m_128365_(key, value(depth + 1));
        } while (next(','));
        expect('}');
        return tag;
    }

    private Tag list(int depth) throws CommandSyntaxException {
        expect('[');
        // Only [I; int arrays are read here, while Minecraft also parses [B; byte arrays and [L;
        // long arrays.
        if (text.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> ints = new ArrayList<>();
            if (!next(']')) {
                do {
                    if (!(scalar(token()) instanceof IntTag i)) throw error("Expected an int in int array");
                    ints.add(i.value.intValue());
                } while (next(','));
                expect(']');
            }
            return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag list = new ListTag();
        if (next(']')) return list;
        do {
            Tag element = value(depth + 1);
            if (!list.isEmpty() && element.m_7060_() != list.m_7264_()) throw error("Mixed element types in list");
            list.add(element);
        } while (next(','));
        expect(']');
        return list;
    }

    private String quoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return b.toString();
            if (c == '\\') {
                if (pos >= text.length() || text.charAt(pos) != '\\' && text.charAt(pos) != quote) throw error("Invalid escape");
                c = text.charAt(pos++);
            }
            b.append(c);
        }
        throw error("Unterminated string");
    }

    private String token() throws CommandSyntaxException {
        skip();
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c >= 128 || !Character.isLetterOrDigit(c) && "._+-".indexOf(c) < 0) break;
            pos++;
        }
        if (pos == start) throw error("Expected a value");
        return text.substring(start, pos);
    }

    private static Tag scalar(String t) {
        String body = t.substring(0, t.length() - 1);
        char suffix = Character.toLowerCase(t.charAt(t.length() - 1));
        try {
            if (INTEGER.matcher(t).matches()) return new IntTag(Integer.parseInt(t));
            if (INTEGER.matcher(body).matches()) {
                if (suffix == 'b') return new ByteTag(Byte.parseByte(body));
                if (suffix == 's') return new ShortTag(Short.parseShort(body));
                if (suffix == 'l') return new LongTag(Long.parseLong(body));
            }
            if (DECIMAL.matcher(body).matches()) {
                if (suffix == 'f') return new FloatTag(Float.parseFloat(body));
                if (suffix == 'd') return new DoubleTag(Double.parseDouble(body));
            }
            if (DOTTED.matcher(t).matches()) return new DoubleTag(Double.parseDouble(t));
        } catch (NumberFormatException outOfRange) {
            return StringTag.m_129297_(t);
        }
        if (t.equals("true") || t.equals("false")) return new ByteTag((byte) (t.equals("true") ? 1 : 0));
        return StringTag.m_129297_(t);
    }
}
