// Stand-in for the game's pack type (intermediary name; not the real game): client resources,
// served from a pack's assets/ folder. Called members only.
package net.minecraft;

public enum class_3264 {
    field_14188;

    /** The pack format the given game version reads for this type. */
    public int method_31438(class_6489 version) {
        return version.resourcePackFormat();
    }
}
