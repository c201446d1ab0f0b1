// Stand-in for the game's math helper class (intermediary name; not the real game): the clamps
// the mod's code calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double method_15350(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }
}
