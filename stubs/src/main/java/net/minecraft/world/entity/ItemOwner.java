// Stand-in for the game's interface of this name (not the real game): named as a parameter type of
// ItemModel.update. Called members only.
package net.minecraft.world.entity;

public interface ItemOwner {
}
