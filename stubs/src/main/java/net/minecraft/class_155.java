// Stand-in for the game's shared constants (intermediary name; not the real game): the running
// game version. Called members only.
package net.minecraft;

public final class class_155 {
    /** The game version these stand-ins play, with the pack formats it declares (1.21.1). */
    private static final class_6489 CURRENT = new class_6489("1.21.1", 34);

    private class_155() {
    }

    public static class_6489 method_16673() {
        return CURRENT;
    }
}
