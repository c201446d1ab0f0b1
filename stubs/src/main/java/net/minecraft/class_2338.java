// Stand-in for the game's block position (intermediary name; not the real game): only handed on to models.
package net.minecraft;

public class class_2338 {
}
