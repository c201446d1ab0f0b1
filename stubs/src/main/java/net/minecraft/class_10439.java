// Stand-in for the game's item model (intermediary name; not the real game): fills an item's
// render state. Called members only.
package net.minecraft;

public interface class_10439 {
    void method_65584(class_10444 state, class_1799 stack, class_10442 resolver, class_811 displayContext,
                      class_638 level, class_11566 owner, int seed);
}
