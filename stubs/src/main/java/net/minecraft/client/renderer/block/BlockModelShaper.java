// Stand-in for the game's class of this name (not the real game): named here only as a mixin
// target, which the example does not weave.
package net.minecraft.client.renderer.block;

public class BlockModelShaper {
}
