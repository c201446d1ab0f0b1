// Stand-in for the game's class of this name (not the real game): the experimental features a pack
// asks for. Called members only.
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
    /** SRG name of of(): no features. */
    public static FeatureFlagSet m_246902_() {
        return new FeatureFlagSet(Set.of());
    }
}
