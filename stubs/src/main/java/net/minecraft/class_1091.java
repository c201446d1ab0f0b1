// Stand-in for the game's model resource location (intermediary name; not the real game): a model
// id and its variant (e.g. "" for a block state model, "inventory" for an item). Called members only.
package net.minecraft;

public record class_1091(class_2960 comp_2875, String comp_2876) {
}
