// Stand-in for Minecraft's ClientboundSetEquipmentPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetEquipmentPacket(int entity, List<Pair<EquipmentSlot, ItemStack>> slots) implements Packet<Object> {
}
