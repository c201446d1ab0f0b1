// Stand-in for the game's item stack (intermediary name; not the real game). Called members only.
package net.minecraft;

public class class_1799 {
    private final class_1792 item;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    /** Empty when it holds no item or the item registered as air. */
    public boolean method_7960() {
        return item == null || class_7923.field_41178.method_10221(item).equals(class_2960.method_60655("minecraft", "air"));
    }

    /** Host side. */
    public class_1792 item() {
        return item;
    }
}
