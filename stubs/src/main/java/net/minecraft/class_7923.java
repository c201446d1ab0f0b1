// Stand-in for the game's built-in registries (intermediary name; not the real game): the block
// and item registries the mod reads. Called members only.
package net.minecraft;

public final class class_7923 {
    /** Blocks; unknown locations answer the block registered as minecraft:air. */
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_2960.method_60655("minecraft", "air"));
    /** Items; unknown locations answer the item registered as minecraft:air. */
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60655("minecraft", "air"));

    private class_7923() {
    }
}
