// Stand-in for the game's item model resolver (intermediary name; not the real game): only handed on to item models.
package net.minecraft;

public class class_10442 {
}
