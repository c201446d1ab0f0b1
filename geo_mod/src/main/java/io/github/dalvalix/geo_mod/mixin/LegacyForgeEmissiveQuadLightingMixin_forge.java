/*
 * Intercepts ModelBlockRenderer.tesselateBlock at its start and, when a block's part list mixes
 * Geo emissive parts with other parts, tesselates the two groups in separate calls to the same
 * method and then cancels the original call. Lists that hold only one kind of part fall through to
 * the unchanged method.
 */
package io.github.dalvalix.geo_mod.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.dalvalix.geo_mod.client.render.GeoEmissiveBakedModel_forge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Splits Geo emissive model parts from the base parts at the central block
 * entry point, so each group is tesselated separately before Forge chooses a
 * lighting path.
 */
@Mixin(ModelBlockRenderer.class)
public abstract class LegacyForgeEmissiveQuadLightingMixin_forge {
    /**
     * The descriptor selects one exact overload, and cancellable is required so the injector can
     * skip the original body once it has tesselated both groups itself.
     */
    @Inject(method = "tesselateBlock(Lnet/minecraft/world/level/BlockAndTintGetter;Ljava/util/List;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;ZI)V",
            at = @At("HEAD"),
            cancellable = true)
    private void geo_mod$splitGeoEmissivePartsBeforeAoChoice(BlockAndTintGetter level,
                                                             List<BlockModelPart> parts,
                                                             BlockState state,
                                                             BlockPos pos,
                                                             PoseStack poseStack,
                                                             VertexConsumer consumer,
                                                             boolean checkSides,
                                                             int packedOverlay,
                                                             CallbackInfo callback) {
        // Blocks without any Geo emissive part leave here before any list is copied.
        if (!GeoEmissiveBakedModel_forge.hasGeoEmissiveModelPart(parts)) {
            return;
        }

        // Splitting keeps each part's original order within its group: for example, parts [A, E1,
        // B] become base [A, B] and emissive [E1].
        ArrayList<BlockModelPart> baseParts = new ArrayList<>(parts.size());
        ArrayList<BlockModelPart> emissiveParts = new ArrayList<>();
        for (BlockModelPart part : parts) {
            if (GeoEmissiveBakedModel_forge.isGeoEmissiveModelPart(part)) {
                emissiveParts.add(part);
            } else {
                baseParts.add(part);
            }
        }
        // Returning here also ends the recursion, because the calls below re-enter this injector
        // with single-kind lists, which stop at this check or the one above.
        if (baseParts.isEmpty() || emissiveParts.isEmpty()) {
            return;
        }

        ModelBlockRenderer renderer = (ModelBlockRenderer) (Object) this;
        // Base parts are tesselated before emissive ones, and both calls get the same position,
        // pose stack and consumer, so both groups write into the same vertex output.
        renderer.tesselateBlock(level, baseParts, state, pos, poseStack, consumer, checkSides, packedOverlay);
        renderer.tesselateBlock(level, emissiveParts, state, pos, poseStack, consumer, checkSides, packedOverlay);
        callback.cancel();
    }
}
