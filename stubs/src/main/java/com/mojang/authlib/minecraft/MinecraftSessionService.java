// Stand-in for Mojang's session service (the sign-in service is not available here): no network; a profile
// comes back with the properties it already holds.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;

public class MinecraftSessionService {
    public GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure) {
        GameProfile filled = new GameProfile(profile.getId(), profile.getName());
        filled.getProperties().putAll(profile.getProperties());
        return filled;
    }
}
