// Stand-in for the game's class of this name (not the real game): named here only as a mixin
// target, which the example does not weave.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    /**
     * Called back by Forge's part-splitting mixin with each group of parts. Draws the parts' quads
     * into the consumer; no step of the host draws blocks, so it draws nothing here.
     */
    public void tesselateBlock(BlockAndTintGetter level, List<BlockModelPart> parts, BlockState state, BlockPos pos,
                               PoseStack poseStack, VertexConsumer consumer, boolean checkSides, int packedOverlay) {
    }
}
