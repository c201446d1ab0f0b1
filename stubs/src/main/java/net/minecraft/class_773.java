// Stand-in for the game's block model shaper (intermediary name; not the real game): a mixin target; the mod calls none of its members.
package net.minecraft;

public class class_773 {
}
