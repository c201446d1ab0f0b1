// Stand-in for the game's repository source (intermediary name; not the real game): hands its packs
// to the pack repository on each scan. Called members only.
package net.minecraft;

import java.util.function.Consumer;

public interface class_3285 {
    void method_14453(Consumer<class_3288> consumer);
}
