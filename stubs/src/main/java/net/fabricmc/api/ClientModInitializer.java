// Stand-in for Fabric Loader's type of this name (not the real loader): called members only.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
