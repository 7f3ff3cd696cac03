// Stand-in for Minecraft's ClientboundSoundPacket (the game is not available here): its fields, as sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.network.protocol.Packet;

public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) implements Packet<Object> {
}
