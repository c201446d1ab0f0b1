// Stand-in for the game's client class of this name (not the real game): the one client instance
// and what the mod's code reads from it. Called members only.
package net.minecraft.client;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
