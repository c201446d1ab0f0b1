// Stand-in for the game's pack source (intermediary name; not the real game): where a pack comes
// from. Called members only.
package net.minecraft;

public final class class_5352 {
    /** Built into the game or a mod. */
    public static final class_5352 field_25348 = new class_5352("built-in");
    public static final class_5352 field_25350 = new class_5352("other");

    private final String name;

    private class_5352(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
