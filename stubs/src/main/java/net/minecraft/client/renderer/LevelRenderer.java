// Stand-in for the game's class of this name (not the real game): the world renderer. No chunks
// are built here, so a request to rebuild them all has nothing to redo. Called members only.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void allChanged() {
    }
}
