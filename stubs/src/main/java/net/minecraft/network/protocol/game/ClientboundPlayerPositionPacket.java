// Stand-in for Minecraft's ClientboundPlayerPositionPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;


import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot) implements Packet<Object> {
}
