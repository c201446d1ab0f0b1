// Stand-in for NeoForge's type of this name (not the real loader): turns a baked quad into a new
// one, leaving the given quad as it was. Called members only.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

@FunctionalInterface
public interface IQuadTransformer {
    BakedQuad process(BakedQuad quad);
}
