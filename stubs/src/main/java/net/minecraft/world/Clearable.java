// Stand-in for Minecraft's clearable contents (the game is not available here): something whose items can be emptied.
package net.minecraft.world;

public interface Clearable {
    void m_6211_();

    static void m_18908_(Object object) {
        if (object instanceof Clearable clearable) {
            clearable.m_6211_();
        }
    }
}
