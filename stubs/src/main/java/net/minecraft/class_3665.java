// Stand-in for the game's model state (intermediary name; not the real game): a ModernFix hook argument the mod ignores.
package net.minecraft;

public interface class_3665 {
}
