// Stand-in for Minecraft's ClientboundRotateHeadPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.network.protocol.Packet;

public record ClientboundRotateHeadPacket(int entityId, byte yHeadRot) implements Packet<Object> {
    public ClientboundRotateHeadPacket(Entity entity, byte yHeadRot) {
        this(entity.m_19879_(), yHeadRot);
    }
}
