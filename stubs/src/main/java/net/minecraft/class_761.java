// Stand-in for the game's level renderer (intermediary name; not the real game): counts the
// requests to rebuild every chunk. Called members only.
package net.minecraft;

public class class_761 {
    /** Host side: how often all chunks were marked for rebuilding. */
    public int allChanged;

    public void method_3279() {
        allChanged++;
    }
}
