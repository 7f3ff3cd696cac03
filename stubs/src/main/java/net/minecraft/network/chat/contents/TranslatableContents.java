// Stand-in for Minecraft's translatable contents (the game is not available here): key + args, rendered from a tiny English table.
package net.minecraft.network.chat.contents;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    /**
     * Only these two keys resolve here; any other key renders as the key itself. Minecraft looks
     * every key up in the current language.
     */
    private static final Map<String, String> ENGLISH = Map.of(
            "multiplayer.player.joined", "%s joined the game",
            "multiplayer.player.left", "%s left the game");
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String m_237508_() {
        return key;
    }

    public Object[] m_237523_() {
        return args;
    }

    @Override
    public String text() {
        String pattern = ENGLISH.get(key);
        if (pattern == null) return key;
        Matcher matcher = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String value = "%";
            if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                value = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(out).toString();
    }
}
