// Stand-in for Minecraft's ClientboundSetEntityDataPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems) implements Packet<Object> {
}
