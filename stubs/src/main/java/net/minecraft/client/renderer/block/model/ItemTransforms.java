// Stand-in for the game's class of this name (not the real game): a model's display transforms
// (the plain models here have none). Called members only.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
