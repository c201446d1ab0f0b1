// Stand-in for the game's sound manager class (intermediary name; not the real game): keeps
// whether the sound is paused. Called members only.
package net.minecraft;

public class class_1144 {
    private boolean paused;

    public void method_4879() {
        paused = true;
    }

    public void method_4880() {
        paused = false;
    }

    /** Host side. */
    public boolean paused() {
        return paused;
    }
}
