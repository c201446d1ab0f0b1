// Stand-in for the game's class of this name (not the real game): the game's own blocks the mod's
// code names. Called members only.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();

    private Blocks() {
    }
}
