package io.github.dalvalix.geo_example;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * What the loader and the game know of this run: the arguments, the mod's file root and the
 * loader's buses and entrypoints once it has started.
 */
public final class Host {
    public final String loader;
    public final Path gameDir;
    /** Mod ids installed beside this mod. */
    public final List<String> mods;
    /** Block ids registered beside the game's own. */
    public final List<String> blocks;
    public final boolean dev;
    /** The root of the mod's own file (its jar, or its classes folder). */
    public Path modRoot;
    /** Fabric: entrypoint objects by entrypoint key. */
    public final Map<String, List<Object>> entrypoints = new LinkedHashMap<>();
    /** Forge / NeoForge: posts an event on the mod bus or on the game bus. */
    public Consumer<Object> modBus = event -> { };
    public Consumer<Object> gameBus = event -> { };
    public final List<GamePart> parts = new ArrayList<>();

    public Host(String loader, Path gameDir, List<String> mods, List<String> blocks, boolean dev) {
        this.loader = loader;
        this.gameDir = gameDir;
        this.mods = List.copyOf(mods);
        this.blocks = List.copyOf(blocks);
        this.dev = dev;
    }
}
