// Stand-in for the game's block view (intermediary name; not the real game): only handed on to models.
package net.minecraft;

public interface class_1920 {
}
