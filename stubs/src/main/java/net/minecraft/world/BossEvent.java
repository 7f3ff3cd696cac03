// Stand-in for Minecraft's boss bar (the game is not available here): a title, a progress, a colour and an
// overlay.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    private final UUID id = UUID.randomUUID();
    protected Component name;
    protected float progress = 1.0F;
    protected final BossBarColor color;
    protected final BossBarOverlay overlay;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID m_18860_() {
        return id;
    }

    public void m_6456_(Component name) {
        this.name = name;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }
}
