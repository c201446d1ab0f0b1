// Stand-in for the game's class of this name (not the real game): the world renderer; it counts
// the requests to rebuild every chunk. Called members only.
package net.minecraft.client.renderer;

public class LevelRenderer {
    private int allChangedCount;

    public void allChanged() {
        allChangedCount++;
    }

    public int allChangedCount() {
        return allChangedCount;
    }
}
