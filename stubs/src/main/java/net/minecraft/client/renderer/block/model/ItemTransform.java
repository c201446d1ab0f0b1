// Stand-in for the game's class of this name (not the real game): one display transform of an
// item layer (only the identity one here). Called members only.
package net.minecraft.client.renderer.block.model;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform();
}
