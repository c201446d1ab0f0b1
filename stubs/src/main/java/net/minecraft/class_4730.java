// Stand-in for the game's sprite identifier (material; intermediary name; not the real game): a
// ModernFix hook's sprite lookup key, which the mod ignores.
package net.minecraft;

public class class_4730 {
}
