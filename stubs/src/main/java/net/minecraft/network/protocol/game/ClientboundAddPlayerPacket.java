// Stand-in for Minecraft's ClientboundAddPlayerPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.network.protocol.Packet;

public record ClientboundAddPlayerPacket(int entityId, UUID playerId, double x, double y, double z) implements Packet<Object> {
    public ClientboundAddPlayerPacket(Player player) {
        this(player.m_19879_(), player.m_20148_(), player.m_20185_(), player.m_20186_(), player.m_20189_());
    }
}
