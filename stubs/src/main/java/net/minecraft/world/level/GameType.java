// Stand-in for Minecraft's game modes (the game is not available here).
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String m_46405_() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static GameType m_46402_(String name, GameType fallback) {
        for (GameType type : values()) {
            if (type.m_46405_().equals(name)) {
                return type;
            }
        }
        return fallback;
    }
}
