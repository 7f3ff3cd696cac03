// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
}
