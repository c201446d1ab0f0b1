// Stand-in for the game's block list (intermediary name; not the real game): the blocks the mod
// names, registered in the block registry as the game does when it starts. Called members only.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = class_7923.field_41175.register(class_2960.method_60655("minecraft", "air"), new class_2248());

    private class_2246() {
    }
}
