// Stand-in for Minecraft's network packet type (the game is not available here): what a connection sends.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
