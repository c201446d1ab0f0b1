// Stand-in for NeoForge's class of this name (not the real loader): render types NeoForge adds.
// Called members only.
package net.neoforged.neoforge.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class NeoForgeRenderTypes {
    private NeoForgeRenderTypes() {
    }

    /** A translucent type drawn without lighting, on the given texture. */
    public static RenderType getUnlitTranslucent(ResourceLocation texture) {
        return new RenderType("unlit_translucent[" + texture + "]") {
        };
    }
}
