// Stand-in for Minecraft's server boss bar (the game is not available here): keeps its players and sends them
// the bar, its title and progress changes, and its removal.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

/**
 * Sends update_name and update_progress on every call, even for an unchanged value or a hidden
 * bar, where Minecraft sends them only on a change while the bar is visible.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    private void send(String operation, Collection<ServerPlayer> receivers) {
        for (ServerPlayer player : receivers) {
            player.f_8906_.m_9829_(new ClientboundBossEventPacket(operation, m_18860_(), name, progress));
        }
    }

    @Override
    public void m_6456_(Component name) {
        super.m_6456_(name);
        send("update_name", players);
    }

    @Override
    public void m_142711_(float progress) {
        super.m_142711_(progress);
        send("update_progress", players);
    }

    public void m_6543_(ServerPlayer player) {
        if (players.add(player)) {
            send("add " + color.name().toLowerCase() + " " + overlay.name().toLowerCase(), List.of(player));
        }
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) {
            send("remove", List.of(player));
        }
    }

    public void m_7706_() {
        send("remove", players);
        players.clear();
    }

    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableSet(players);
    }
}
