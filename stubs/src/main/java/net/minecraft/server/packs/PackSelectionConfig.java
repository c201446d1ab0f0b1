// Stand-in for the game's record of this name (not the real game): whether a pack is required and
// where it sits in the pack order.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
