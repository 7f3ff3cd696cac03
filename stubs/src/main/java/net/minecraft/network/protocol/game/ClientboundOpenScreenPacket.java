// Stand-in for Minecraft's ClientboundOpenScreenPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundOpenScreenPacket(int containerId, Component title, List<String> filledSlots) implements Packet<Object> {
}
