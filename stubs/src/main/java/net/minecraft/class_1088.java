// Stand-in for the game's model bakery (intermediary name; not the real game): a mixin target and a ModernFix hook argument; the mod calls none of its members.
package net.minecraft;

public class class_1088 {
}
