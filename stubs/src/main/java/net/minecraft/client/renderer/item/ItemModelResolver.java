// Stand-in for the game's class of this name (not the real game): named as a parameter type of
// ItemModel.update. Called members only.
package net.minecraft.client.renderer.item;

public class ItemModelResolver {
}
