// Stand-in for Minecraft's ban-list entry (the game is not available here): who, when, by whom, until when and why.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.Date;

public record UserBanListEntry(GameProfile user, Date created, String source, Date expires, String reason) {
    public boolean hasExpired() {
        return expires != null && expires.before(new Date());
    }
}
