// Stand-in for the game's class of this name (not the real game): named as a parameter type of the
// block renderer. Called members only.
package net.minecraft.core;

public class BlockPos {
}
