// Stand-in for the game's type of this name (not the real game): where a pack comes from.
package net.minecraft.server.packs.repository;

public final class PackSource {
    public static final PackSource BUILT_IN = new PackSource("built-in");
    public static final PackSource SERVER = new PackSource("server");
    /** SRG names of BUILT_IN and SERVER. */
    public static final PackSource f_10528_ = BUILT_IN;
    public static final PackSource f_10530_ = SERVER;

    private final String name;

    private PackSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
