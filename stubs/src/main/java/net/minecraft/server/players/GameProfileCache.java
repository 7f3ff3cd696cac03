// Stand-in for Minecraft's profile cache (the game is not available here): the profiles that have joined, kept
// in the world's usercache.json.
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

public class GameProfileCache {
    private final Path file;
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                for (var element : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    JsonObject entry = element.getAsJsonObject();
                    GameProfile profile = new GameProfile(UUID.fromString(entry.get("uuid").getAsString()), entry.get("name").getAsString());
                    byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void m_10991_(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        JsonArray entries = new JsonArray();
        for (GameProfile known : byName.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", known.getName());
            entry.addProperty("uuid", known.getId().toString());
            entries.add(entry);
        }
        try {
            Files.writeString(file, entries.toString(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Unknown names give an empty result here, while the game's cache may also ask the profile
     * service for them.
     */
    public Optional<GameProfile> m_10996_(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    /**
     * The callback runs at once on the calling thread here, while the game's cache looks the name
     * up asynchronously.
     */
    public void m_143967_(String name, Consumer<Optional<GameProfile>> callback) {
        callback.accept(m_10996_(name));
    }
}
