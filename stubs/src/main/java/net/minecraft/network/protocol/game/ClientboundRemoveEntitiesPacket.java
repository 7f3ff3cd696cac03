// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;


import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(int[] entityIds) implements Packet<Object> {
    @Override
    public String toString() {
        return "ClientboundRemoveEntitiesPacket" + java.util.Arrays.toString(entityIds);
    }
}
