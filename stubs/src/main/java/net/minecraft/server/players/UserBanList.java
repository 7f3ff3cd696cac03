// Stand-in for Minecraft's ban list (the game is not available here): entries by player id, expired ones ignored.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class UserBanList {
    private final Map<UUID, UserBanListEntry> entries = new LinkedHashMap<>();

    public void m_11381_(UserBanListEntry entry) {
        entries.put(entry.user().getId(), entry);
    }

    public UserBanListEntry get(UUID id) {
        UserBanListEntry entry = entries.get(id);
        if (entry != null && entry.hasExpired()) {
            entries.remove(id);
            return null;
        }
        return entry;
    }
}
