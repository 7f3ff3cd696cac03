// Stand-in for Minecraft's network connection (the game is not available here): packets go to a Netty channel,
// and a disconnect keeps its reason.
package net.minecraft.network;

import io.netty.channel.Channel;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class Connection {
    private Channel channel;

    public Connection(Channel channel) {
        this.channel = channel;
    }

    public Channel channel() {
        return channel;
    }

    public void send(Packet<?> packet) {
        if (channel != null && channel.isOpen()) {
            channel.writeAndFlush(packet);
        }
    }

    public void disconnect(Component reason) {
        send(new net.minecraft.network.protocol.game.ClientboundDisconnectPacket(reason));
        if (channel != null) {
            channel.close();
        }
    }
}
