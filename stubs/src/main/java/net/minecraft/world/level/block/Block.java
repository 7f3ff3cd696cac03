// Stand-in for Minecraft's block (the game is not available here): a registered id with one default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    public BlockState m_49966_() {
        return defaultState;
    }
}
