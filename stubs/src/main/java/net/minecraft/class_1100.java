// Stand-in for the game's unbaked model (intermediary name; not the real game): a ModernFix hook argument the mod ignores.
package net.minecraft;

public interface class_1100 {
}
