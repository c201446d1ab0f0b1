// Stand-in for the game's type of this name (not the real game): a baked block or item model, as
// the NeoForge 1.21.1 client has it (with NeoForge's render-type query). Called members only.
// Forge's code calls the same methods by their SRG names (m_NNN_): each name answers through the
// other, as the one method under either mapping, so a model implements whichever names it knows.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    /** The quads culled by the given face, or (side null) the ones never culled. */
    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return m_213637_(state, side, random);
    }

    default List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        return getQuads(state, side, random);
    }

    /** NeoForge's query: the plain block models here render solid. */
    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return ChunkRenderTypeSet.of(RenderType.solid());
    }

    /** Forge's query, with Forge's types: the plain block models here render solid. */
    default net.minecraftforge.client.ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random,
                                                                        net.minecraftforge.client.model.data.ModelData data) {
        return net.minecraftforge.client.ChunkRenderTypeSet.of(RenderType.solid());
    }

    default boolean useAmbientOcclusion() {
        return m_7541_();
    }

    default boolean m_7541_() {
        return useAmbientOcclusion();
    }

    default boolean isGui3d() {
        return m_7539_();
    }

    default boolean m_7539_() {
        return isGui3d();
    }

    default boolean usesBlockLight() {
        return m_7547_();
    }

    default boolean m_7547_() {
        return usesBlockLight();
    }

    default boolean isCustomRenderer() {
        return m_7521_();
    }

    default boolean m_7521_() {
        return isCustomRenderer();
    }

    default TextureAtlasSprite getParticleIcon() {
        return m_6160_();
    }

    default TextureAtlasSprite m_6160_() {
        return getParticleIcon();
    }

    default ItemTransforms getTransforms() {
        return m_7442_();
    }

    default ItemTransforms m_7442_() {
        return getTransforms();
    }

    default ItemOverrides getOverrides() {
        return m_7343_();
    }

    default ItemOverrides m_7343_() {
        return getOverrides();
    }
}
