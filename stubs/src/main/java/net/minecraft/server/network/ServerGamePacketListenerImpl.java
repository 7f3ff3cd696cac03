// Stand-in for Minecraft's play connection handler (the game is not available here): sends packets to one
// player, teleports them and disconnects them.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        f_9742_ = connection;
        f_9743_ = player;
        player.f_8906_ = this;
    }

    public void m_9829_(Packet<?> packet) {
        f_9742_.send(packet);
    }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_7678_(x, y, z, yRot, xRot);
        m_9829_(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot));
    }

    public void m_9942_(Component reason) {
        f_9743_.m_20194_().m_6846_().remove(f_9743_, reason);
        f_9742_.disconnect(reason);
    }
}
