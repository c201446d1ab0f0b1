// Stand-in for the game's item display context (intermediary name; not the real game): only
// handed on to item models.
package net.minecraft;

public enum class_811 {
}
