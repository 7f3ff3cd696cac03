// Stand-in for Minecraft's ClientboundPlayerAbilitiesPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;


import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerAbilitiesPacket(boolean mayfly, boolean flying) implements Packet<Object> {
}
