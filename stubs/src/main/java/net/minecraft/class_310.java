// Stand-in for the game's client class (intermediary name; not the real game): the one client
// instance and what the mod's code reads from it. Called members only.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public static class_310 method_1551() {
        return INSTANCE;
    }
}
