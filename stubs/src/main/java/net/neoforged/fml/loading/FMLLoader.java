// Stand-in for the loader's type of this name (not the real loader): whether this launch is a
// production one, set by the host that starts the game.
package net.neoforged.fml.loading;

public final class FMLLoader {
    private static boolean production = true;

    private FMLLoader() {
    }

    /** Host side: a development launch is a non-production one. */
    public static void setProduction(boolean value) {
        production = value;
    }

    public static boolean isProduction() {
        return production;
    }

    private static VersionInfo versionInfo;

    /** Host side: the game version this launch runs. */
    public static void setVersionInfo(VersionInfo value) {
        versionInfo = value;
    }

    public static VersionInfo versionInfo() {
        return versionInfo;
    }

    public record VersionInfo(String mcVersion) {
    }
}
