// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket (the game is not available here): tab-list entries
// (profile and display name) with the actions to apply.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<Entry> entries) implements Packet<Object> {
    /**
     * Only four of Minecraft's actions exist here; INITIALIZE_CHAT and UPDATE_LATENCY are absent,
     * so m_247122_ sends neither.
     */
    public enum Action { ADD_PLAYER, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_DISPLAY_NAME }

    /**
     * Keeps only profile and display name; Minecraft's entry also carries the listed flag,
     * latency, game mode and chat session.
     */
    public record Entry(GameProfile profile, Component displayName) {
    }

    public ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) {
        this(EnumSet.of(action), List.of(new Entry(player.m_36316_(), player.getTabListDisplayName())));
    }

    public static ClientboundPlayerInfoUpdatePacket m_247122_(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(EnumSet.of(Action.ADD_PLAYER, Action.UPDATE_GAME_MODE, Action.UPDATE_LISTED,
                Action.UPDATE_DISPLAY_NAME), players.stream().map(player -> new Entry(player.m_36316_(), player.getTabListDisplayName())).toList());
    }
}
