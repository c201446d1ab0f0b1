// Stand-in for the game's version info (intermediary name; not the real game): a version name and
// the resource pack format it reads. Called members only.
package net.minecraft;

public record class_6489(String name, int resourcePackFormat) {
}
