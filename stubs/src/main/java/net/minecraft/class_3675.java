// Stand-in for the game's input constants class (intermediary name; not the real game): the key
// type the mod's key mapping names.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    public enum class_307 {
        field_1668
    }
}
