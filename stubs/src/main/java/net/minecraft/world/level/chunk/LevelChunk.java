// Stand-in for Minecraft's loaded chunk (the game is not available here): a chunk position in a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public record LevelChunk(ChunkPos m_7697_) {
}
