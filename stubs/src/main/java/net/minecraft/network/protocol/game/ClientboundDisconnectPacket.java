// Stand-in for Minecraft's ClientboundDisconnectPacket (the game is not available here): the reason a client is dropped.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundDisconnectPacket(Component reason) implements Packet<Object> {
}
