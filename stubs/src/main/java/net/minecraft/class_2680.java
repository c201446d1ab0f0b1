// Stand-in for the game's block state (intermediary name; not the real game): the block it is a
// state of. Called members only.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }
}
