// Stand-in for the game's block (intermediary name; not the real game): its default state and its
// item. Called members only.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState = new class_2680(this);

    public class_2680 method_9564() {
        return defaultState;
    }

    /** The item registered under the block's own location (air's item when there is none). */
    public class_1792 method_8389() {
        return class_7923.field_41178.method_10223(class_7923.field_41175.method_10221(this));
    }
}
