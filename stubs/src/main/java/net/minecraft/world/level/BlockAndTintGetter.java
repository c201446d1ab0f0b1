// Stand-in for the game's interface of this name (not the real game): named as a parameter type of
// the block renderer. Called members only.
package net.minecraft.world.level;

public interface BlockAndTintGetter {
}
