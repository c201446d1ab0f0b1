// Stand-in for the game's pack location info (intermediary name; not the real game): a pack's id,
// title and source. Called members only.
package net.minecraft;

import java.util.Optional;

public record class_9224(String id, class_2561 title, class_5352 source, Optional<?> knownPackInfo) {
}
