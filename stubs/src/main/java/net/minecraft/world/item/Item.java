// Stand-in for the game's class of this name (not the real game): an item type, registered under
// its id in BuiltInRegistries.ITEM. Called members only.
package net.minecraft.world.item;

public class Item {
}
