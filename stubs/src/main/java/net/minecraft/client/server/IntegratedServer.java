// Stand-in for the game's singleplayer server class (not the real game): whether it is opened to
// LAN. Called members only.
package net.minecraft.client.server;

public class IntegratedServer {
    private final boolean published;

    /** Host side: a singleplayer world, opened to LAN or not. */
    public IntegratedServer(boolean published) {
        this.published = published;
    }

    public boolean isPublished() {
        return published;
    }
}
