// Stand-in for the game's client class (intermediary name; not the real game): the one client
// instance and what the mod's code reads from it. Called members only.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** The loaded level (null on the title screen) and the open screen (null in game). */
    public class_638 field_1687;
    public class_437 field_1755;
    /** Host side: the singleplayer server (null when playing on a remote server), the gui size. */
    public class_1132 server;
    public int guiWidth = 854;
    public int guiHeight = 480;
    public final class_327 font = new class_327();
    private final class_1144 soundManager = new class_1144();

    /** Closes the open screen, then opens the given one at the gui size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public boolean method_1496() {
        return server != null;
    }

    public class_1132 method_1576() {
        return server;
    }

    /** The client's pack repository (host side: set with the game's sources at start). */
    private class_3283 field_1715 = new class_3283();
    /** The client's resource manager: the packs of the last resource reload. */
    public final class_3304 resourceManager = new class_3304();

    /** The level renderer (host side: null until a level is rendered). */
    public class_761 field_1769;
    /** The texture atlases by id (host side: stitched on a resource reload). */
    public final java.util.Map<class_2960, class_1059> atlases = new java.util.concurrent.ConcurrentHashMap<>();

    /** The atlas's sprite lookup. */
    public java.util.function.Function<class_2960, class_1058> method_1549(class_2960 atlas) {
        return atlases.computeIfAbsent(atlas, class_1059::new)::sprite;
    }

    public class_3283 method_1520() {
        return field_1715;
    }

    /** Host side: the repository the client builds from its sources when it starts. */
    public void setPackRepository(class_3283 repository) {
        field_1715 = repository;
    }
}
