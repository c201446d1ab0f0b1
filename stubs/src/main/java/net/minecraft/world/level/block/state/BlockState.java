// Stand-in for the game's class of this name (not the real game): one state of a block (the plain
// blocks here have a single state). Called members only.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
