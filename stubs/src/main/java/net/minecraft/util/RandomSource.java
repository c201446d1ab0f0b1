// Stand-in for the game's type of this name (not the real game): the random source handed to model
// quad queries; the plain models here draw nothing from it. Called members only.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new RandomSource() {
        };
    }
}
