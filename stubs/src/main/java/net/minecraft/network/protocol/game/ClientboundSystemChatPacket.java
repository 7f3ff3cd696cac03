// Stand-in for Minecraft's ClientboundSystemChatPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component f_237849_, boolean f_240374_) implements Packet<Object> {
}
