// Stand-in for Minecraft's chat component (the game is not available here): factories, plain-text rendering and JSON (de)serialization.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents m_214077_();

    Style m_7383_();

    List<Component> m_7360_();

    default String getString() {
        StringBuilder out = new StringBuilder(m_214077_().text());
        for (Component sibling : m_7360_()) out.append(sibling.getString());
        return out.toString();
    }

    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_()).m_6270_(m_7383_());
        copy.m_7360_().addAll(m_7360_());
        return copy;
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    final class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        private Serializer() {
        }

        public static String m_130703_(Component component) {
            return GSON.toJson(write(component));
        }

        public static MutableComponent m_130701_(String json) {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonNull() ? null : read(element);
        }

        private static JsonObject write(Component component) {
            JsonObject out = new JsonObject();
            if (component.m_214077_() instanceof TranslatableContents translatable) {
                out.addProperty("translate", translatable.m_237508_());
                if (translatable.m_237523_().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : translatable.m_237523_()) {
                        if (arg instanceof Component argument) with.add(write(argument)); else with.add(String.valueOf(arg));
                    }
                    out.add("with", with);
                }
            } else {
                out.addProperty("text", component.m_214077_().text());
            }
            Style style = component.m_7383_();
            if (style.color != null) out.addProperty("color", style.color.m_131274_());
            String[] flagNames = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};
            Boolean[] flags = {style.bold, style.italic, style.underlined, style.strikethrough, style.obfuscated};
            for (int i = 0; i < flags.length; i++) {
                if (flags[i] != null) out.addProperty(flagNames[i], flags[i]);
            }
            if (style.clickEvent != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", style.clickEvent.m_130622_().name().toLowerCase(Locale.ROOT));
                click.addProperty("value", style.clickEvent.m_130623_());
                out.add("clickEvent", click);
            }
            if (style.hoverEvent != null) {
                JsonObject hover = new JsonObject();
                hover.addProperty("action", style.hoverEvent.action.name);
                hover.add("contents", write((Component) style.hoverEvent.value));
                out.add("hoverEvent", hover);
            }
            if (!component.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.m_7360_()) extra.add(write(sibling));
                out.add("extra", extra);
            }
            return out;
        }

        private static MutableComponent read(JsonElement element) {
            if (element.isJsonPrimitive()) return m_237113_(element.getAsString());
            if (element.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement part : element.getAsJsonArray()) {
                    if (first == null) first = read(part); else first.m_7220_(read(part));
                }
                if (first == null) throw new JsonParseException("Empty component array");
                return first;
            }
            JsonObject in = element.getAsJsonObject();
            MutableComponent component;
            if (in.has("text")) {
                component = m_237113_(in.get("text").getAsString());
            } else if (in.has("translate")) {
                List<Object> args = new ArrayList<>();
                if (in.has("with")) {
                    for (JsonElement arg : in.getAsJsonArray("with")) args.add(arg.isJsonPrimitive() ? arg.getAsString() : read(arg));
                }
                component = m_237110_(in.get("translate").getAsString(), args.toArray());
            } else {
                throw new JsonParseException("Unknown component: " + in);
            }
            Style style = Style.f_131099_;
            if (in.has("color")) {
                TextColor color = TextColor.parse(in.get("color").getAsString());
                // An unknown color throws here, while Minecraft just leaves the color unset.
                if (color == null) throw new JsonParseException("Unknown color: " + in.get("color"));
                style = style.m_131148_(color);
            }
            if (in.has("bold")) style = style.m_131136_(in.get("bold").getAsBoolean());
            if (in.has("italic")) style = style.m_131155_(in.get("italic").getAsBoolean());
            if (in.has("underlined")) style = style.m_131162_(in.get("underlined").getAsBoolean());
            if (in.has("strikethrough")) style = style.m_178522_(in.get("strikethrough").getAsBoolean());
            if (in.has("obfuscated")) style = style.m_178524_(in.get("obfuscated").getAsBoolean());
            if (in.has("clickEvent")) {
                JsonObject click = in.getAsJsonObject("clickEvent");
                String action = click.get("action").getAsString().toUpperCase(Locale.ROOT);
                // An unknown action throws IllegalArgumentException here, while Minecraft's style
                // reader drops that click event.
                style = style.m_131142_(new ClickEvent(ClickEvent.Action.valueOf(action), click.get("value").getAsString()));
            }
            if (in.has("hoverEvent")) {
                JsonObject hover = in.getAsJsonObject("hoverEvent");
                // Only show_text is read here, while Minecraft also reads show_item and
                // show_entity hovers.
                if (!HoverEvent.Action.f_130831_.name.equals(hover.get("action").getAsString())) {
                    throw new JsonParseException("Unsupported hover action: " + hover.get("action"));
                }
                JsonElement shown = hover.has("contents") ? hover.get("contents") : hover.get("value");
                style = style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, read(shown)));
            }
            component.m_6270_(style);
            // An empty extra array is accepted here, while Minecraft rejects it.
            if (in.has("extra")) {
                for (JsonElement sibling : in.getAsJsonArray("extra")) component.m_7220_(read(sibling));
            }
            return component;
        }
    }
}
