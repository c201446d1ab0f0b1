// Stand-in for the game's item owner (intermediary name; not the real game): only handed on to item models.
package net.minecraft;

public interface class_11566 {
}
