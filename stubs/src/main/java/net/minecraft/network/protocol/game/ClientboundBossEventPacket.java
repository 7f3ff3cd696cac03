// Stand-in for Minecraft's ClientboundBossEventPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundBossEventPacket(String operation, UUID id, Component name, float progress) implements Packet<Object> {
}
