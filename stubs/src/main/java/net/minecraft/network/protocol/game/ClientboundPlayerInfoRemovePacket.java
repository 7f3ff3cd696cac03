// Stand-in for Minecraft's ClientboundPlayerInfoRemovePacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet<Object> {
}
