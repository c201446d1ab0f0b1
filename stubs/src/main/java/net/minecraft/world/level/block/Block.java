// Stand-in for the game's class of this name (not the real game): a block type, registered under
// its id in BuiltInRegistries.BLOCK. Called members only.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /** The plain blocks here have one state, made with the block. */
    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The item registered under the block's own id (null when there is none). */
    public net.minecraft.world.item.Item asItem() {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(
                net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this));
    }
}
