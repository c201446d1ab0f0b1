// Stand-in for the loader's type of this name (not the real loader): called members only.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
