// Stand-in for the game's enum of this name (not the real game): named as a parameter type of
// ItemModel.update; the hand contexts are compared against. Called members only.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND
}
