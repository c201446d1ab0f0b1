// Stand-in for the game's type of this name (not the real game): a parameter type of ModernFix's
// integration call only. Called members only.
package net.minecraft.client.resources.model;

public interface ModelState {
}
