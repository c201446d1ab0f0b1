// Stand-in for the game's client level class (intermediary name; not the real game): only that
// one is loaded (the client's level field is set) matters to the mod's code.
package net.minecraft;

public class class_638 {
}
