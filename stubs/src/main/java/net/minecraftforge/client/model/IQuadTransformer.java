// Stand-in for Forge's interface of this name (not the real loader): turns a quad into another.
// Called members only.
package net.minecraftforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

public interface IQuadTransformer {
    BakedQuad process(BakedQuad quad);
}
