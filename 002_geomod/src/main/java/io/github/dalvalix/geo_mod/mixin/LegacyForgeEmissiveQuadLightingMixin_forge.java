/*
 * Takes over vertex submission for quads that GeoEmissiveBakedModel_forge reports an emissive
 * light for. For those quads, the quad is written with full brightness, its tint colour and one
 * packed light on every vertex, and the normal path is cancelled. Every other quad falls through
 * unchanged.
 */
package io.github.dalvalix.geo_mod.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.dalvalix.geo_mod.client.render.GeoEmissiveBakedModel_forge;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelBlockRenderer.class)
public abstract class LegacyForgeEmissiveQuadLightingMixin_forge {
    /**
     * Shadowed from the target so tinted quads can look up their colour exactly as the renderer
     * would.
     */
    @Shadow
    @Final
    private BlockColors f_110995_;

    /**
     * Runs at HEAD so it can replace the whole method. With require = 0, a missing target does not
     * fail loading.
     */
    @Inject(method = "putQuadData", at = @At("HEAD"), cancellable = true, require = 0)
    private void geo_mod$putFullbrightEmissiveQuadData(
        BlockAndTintGetter level,
        BlockState state,
        BlockPos pos,
        VertexConsumer consumer,
        PoseStack.Pose pose,
        BakedQuad quad,
        float brightness0,
        float brightness1,
        float brightness2,
        float brightness3,
        int light0,
        int light1,
        int light2,
        int light3,
        int packedOverlay,
        CallbackInfo ci
    ) {
        int packedLight = GeoEmissiveBakedModel_forge.emissivePackedLight(quad);
        // A negative result marks a quad that is not emissive. Returning without cancelling lets
        // the original method render it normally.
        if (packedLight < 0) {
            return;
        }

        float red = 1.0f;
        float green = 1.0f;
        float blue = 1.0f;
        // Untinted quads keep white. Tinted ones get the looked-up colour split into 8-bit
        // channels. Example: 0xFF8040 gives red 1.0, green 128/255 ≈ 0.502 and blue 64/255 ≈
        // 0.251.
        if (quad.m_111304_()) {
            int color = f_110995_.m_92577_(state, level, pos, quad.m_111305_());
            red = ((color >> 16) & 0xFF) / 255.0f;
            green = ((color >> 8) & 0xFF) / 255.0f;
            blue = (color & 0xFF) / 255.0f;
        }

        // Brightness is fixed at 1.0 and the light at the quad's emissive value for all four
        // vertices, instead of brightness0..3 and light0..3, so the caller's per-vertex shading and
        // ambient light do not darken the quad.
        consumer.m_85995_(
            pose,
            quad,
            new float[] {1.0f, 1.0f, 1.0f, 1.0f},
            red,
            green,
            blue,
            new int[] {packedLight, packedLight, packedLight, packedLight},
            packedOverlay,
            true
        );
        // Cancelling is required after submitting. Without it, the original method would also emit
        // the quad with its own shading and light.
        ci.cancel();
    }
}
