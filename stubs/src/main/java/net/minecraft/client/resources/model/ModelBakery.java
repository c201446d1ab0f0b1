// Stand-in for the game's class of this name (not the real game): named here as a mixin target
// and as a parameter type of ModernFix's integration call. Called members only.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBakery {
    /** What a bake produced in newer releases: the model of each block state and of each item. */
    public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels, Map<Identifier, ItemModel> itemStackModels) {
    }
}
