// Stand-in for Minecraft's entity data serializer (the game is not available here): names the type of a synched value.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(String name) {
}
