// Stand-in for the game's client level class (not the real game): only whether one is loaded
// matters to the mod.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
