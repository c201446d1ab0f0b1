// Stand-in for the game's class of this name (not the real game): a model's item overrides (the
// plain models here have none). Called members only.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}
