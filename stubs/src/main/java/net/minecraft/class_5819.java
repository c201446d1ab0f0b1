// Stand-in for the game's random source (intermediary name; not the real game): only handed on to models.
package net.minecraft;

public class class_5819 {
}
