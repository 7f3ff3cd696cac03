// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;


import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}
