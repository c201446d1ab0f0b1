// Stand-in for the game's interface of this name (not the real game): named as a parameter type of
// the block renderer. Called members only.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
