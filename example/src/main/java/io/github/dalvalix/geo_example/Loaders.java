/*
 * Starts the mod on one of three loaders by reading its manifest from the class path, building the
 * loader's mod list from this mod plus the game, the loader and the --mods ids, and then calling
 * the mod's code in the loader's order. Each start method sets host.modRoot first, then runs every
 * part's beforeStart, then creates the mod's entry points. On Forge and NeoForge it also registers
 * annotated subscribers, calls beforeClientSetup and posts client setup on the mod bus. Forge and
 * NeoForge share the TOML modId match and the class scan; Forge gets the small reflective
 * ForgeBus, NeoForge the bus library's own.
 */
package io.github.dalvalix.geo_example;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The loader's part: reads the mod's manifest, starts the mod and posts the lifecycle events. */
public final class Loaders {
    private Loaders() {
    }

    /**
     * The id is matched exactly as given on the command line, so "Fabric" or any other spelling
     * throws before any state is set up.
     */
    public static void start(Host host) throws Exception {
        switch (host.loader) {
            case "fabric" -> startFabric(host);
            case "forge" -> startForge(host);
            case "neoforge" -> startNeoforge(host);
            default -> throw new IllegalArgumentException("Unknown loader: " + host.loader);
        }
    }

    /** Fabric: fabric.mod.json's main, then client entrypoints; modmenu is kept for Mod Menu. */
    static void startFabric(Host host) throws Exception {
        // Must come first: the manifest is read from this root, and parts later read host.modRoot
        // too (vanillaBlocksOfIndex resolves the asset index against it).
        host.modRoot = modRoot("fabric.mod.json");
        JsonObject manifest = JsonParser.parseString(Files.readString(host.modRoot.resolve("fabric.mod.json"))).getAsJsonObject();
        List<net.fabricmc.loader.api.ModContainer> mods = new ArrayList<>();
        List<String> provides = new ArrayList<>();
        // "provides" is optional; its ids go into this mod's metadata only.
        if (manifest.has("provides")) {
            manifest.getAsJsonArray("provides").forEach(id -> provides.add(id.getAsString()));
        }
        // "id" is required; without it get returns null and getAsString throws a
        // NullPointerException.
        String modId = manifest.get("id").getAsString();
        mods.add(new net.fabricmc.loader.api.ModContainer(new ModMetadata(modId, provides), host.modRoot));
        // The other mods get a null root, so only this mod's container points at real files.
        for (String id : otherMods(host, "fabricloader")) {
            mods.add(new net.fabricmc.loader.api.ModContainer(new ModMetadata(id, List.of()), null));
        }
        // The loader is set up before the parts' beforeStart hooks, so those hooks run with the
        // mod list already in place.
        FabricLoader.setup(host.gameDir, host.dev, mods);
        host.parts.forEach(part -> part.beforeStart(host));

        // The manifest must hold an "entrypoints" object, or has() below is called on null; a
        // missing key inside it just yields an empty list, so host.entrypoints always ends with
        // all three keys.
        JsonObject entrypoints = manifest.getAsJsonObject("entrypoints");
        // Keys go in this fixed order, so every main initializer runs before any client one
        // whatever the manifest's order.
        for (String key : List.of("main", "client", "modmenu")) {
            List<Object> created = new ArrayList<>();
            JsonArray names = entrypoints.has(key) ? entrypoints.getAsJsonArray(key) : new JsonArray();
            for (JsonElement name : names) {
                // Each name must be a class on the class path with a public no-argument
                // constructor; all objects of one key are created before any of them is called,
                // e.g. main [A, B] constructs A and B, then runs A.onInitialize and
                // B.onInitialize.
                created.add(Class.forName(name.getAsString()).getConstructor().newInstance());
            }
            host.entrypoints.put(key, created);
            for (Object entrypoint : created) {
                // An object is only called under the key it was listed for: a ModInitializer
                // listed under "client" is created and stored but not initialized, and modmenu
                // objects are only stored.
                if (entrypoint instanceof ModInitializer common && key.equals("main")) {
                    common.onInitialize();
                } else if (entrypoint instanceof ClientModInitializer client && key.equals("client")) {
                    client.onInitializeClient();
                }
            }
        }
    }

    /** NeoForge: constructs the @Mod class, registers the subscribers, posts client setup. */
    static void startNeoforge(Host host) throws Exception {
        host.modRoot = modRoot("META-INF/neoforge.mods.toml");
        String modId = tomlModId(host.modRoot.resolve("META-INF/neoforge.mods.toml"));
        // The production flag is the inverse of --dev.
        net.neoforged.fml.loading.FMLPaths.setup(host.gameDir);
        net.neoforged.fml.loading.FMLLoader.setProduction(!host.dev);
        List<net.neoforged.fml.ModContainer> containers = new ArrayList<>();
        Path root = host.modRoot;
        // The mod's container resolves path segments under its root by joining them with "/", e.g.
        // ("assets", "geo", "x.json") gives root/assets/geo/x.json.
        containers.add(new net.neoforged.fml.ModContainer(modId, path -> root.resolve(String.join("/", path))));
        for (String id : otherMods(host, "neoforge")) {
            containers.add(new net.neoforged.fml.ModContainer(id, null));
        }
        net.neoforged.fml.ModList.setup(containers);
        // The mod bus is its own bus, built with IModBusEvent as its marker type, separate from
        // NeoForge.EVENT_BUS.
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        // Both host hooks cast to Event, so posting any other object through them throws a
        // ClassCastException.
        host.modBus = event -> modBus.post((Event) event);
        host.gameBus = event -> NeoForge.EVENT_BUS.post((Event) event);
        // The buses are on the host before beforeStart, so the parts can already post through
        // them.
        host.parts.forEach(part -> part.beforeStart(host));

        // The scan runs once and feeds both passes: every @Mod constructor runs before any
        // subscriber is registered.
        List<Class<?>> classes = modClasses(host.modRoot);
        for (Class<?> type : classes) {
            net.neoforged.fml.common.Mod mod = type.getAnnotation(net.neoforged.fml.common.Mod.class);
            // Only @Mod classes naming this manifest's modId are constructed; any other mod's @Mod
            // class in the same root is skipped.
            if (mod != null && mod.value().equals(modId)) {
                type.getConstructor().newInstance();
            }
        }
        for (Class<?> type : classes) {
            net.neoforged.fml.common.EventBusSubscriber subscriber =
                    type.getAnnotation(net.neoforged.fml.common.EventBusSubscriber.class);
            // A subscriber needs this modId and CLIENT among its dists; Bus.MOD goes to the mod
            // bus, any other bus value to NeoForge.EVENT_BUS.
            if (subscriber != null && subscriber.modid().equals(modId)
                    && Arrays.asList(subscriber.value()).contains(net.neoforged.api.distmarker.Dist.CLIENT)) {
                (subscriber.bus() == net.neoforged.fml.common.EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS)
                        .register(type);
            }
        }
        // Runs after construction and registration but before the setup event, so parts see every
        // subscriber in place.
        host.parts.forEach(part -> part.beforeClientSetup(host));
        net.neoforged.fml.event.lifecycle.FMLClientSetupEvent setup = new net.neoforged.fml.event.lifecycle.FMLClientSetupEvent();
        // Listeners run during the post; work they enqueue runs only afterwards, once every
        // listener has returned.
        modBus.post(setup);
        setup.runEnqueuedWork();
    }

    /** Forge: constructs the @Mod class, registers the subscribers, posts client setup. */
    static void startForge(Host host) throws Exception {
        host.modRoot = modRoot("META-INF/mods.toml");
        String modId = tomlModId(host.modRoot.resolve("META-INF/mods.toml"));
        // Same order as the NeoForge start, on Forge's types.
        net.minecraftforge.fml.loading.FMLPaths.setup(host.gameDir);
        net.minecraftforge.fml.loading.FMLLoader.setProduction(!host.dev);
        List<net.minecraftforge.fml.ModContainer> containers = new ArrayList<>();
        Path root = host.modRoot;
        containers.add(new net.minecraftforge.fml.ModContainer(modId, path -> root.resolve(String.join("/", path))));
        for (String id : otherMods(host, "forge")) {
            containers.add(new net.minecraftforge.fml.ModContainer(id, null));
        }
        net.minecraftforge.fml.ModList.setup(containers);
        // Two separate ForgeBus objects: the mod bus for lifecycle events and a game bus that
        // host.gameBus posts to.
        ForgeBus modBus = new ForgeBus();
        ForgeBus gameBus = new ForgeBus();
        // These accept any object; ForgeBus only calls listeners whose parameter type matches, so
        // an event nobody listens for is dropped without error.
        host.modBus = modBus::post;
        host.gameBus = gameBus::post;
        host.parts.forEach(part -> part.beforeStart(host));

        List<Class<?>> classes = modClasses(host.modRoot);
        for (Class<?> type : classes) {
            net.minecraftforge.fml.common.Mod mod = type.getAnnotation(net.minecraftforge.fml.common.Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                type.getConstructor().newInstance();
            }
        }
        for (Class<?> type : classes) {
            net.minecraftforge.fml.common.Mod.EventBusSubscriber subscriber =
                    type.getAnnotation(net.minecraftforge.fml.common.Mod.EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)
                    && Arrays.asList(subscriber.value()).contains(net.minecraftforge.api.distmarker.Dist.CLIENT)) {
                (subscriber.bus() == net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus.MOD ? modBus : gameBus)
                        .register(type);
            }
        }
        host.parts.forEach(part -> part.beforeClientSetup(host));
        net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent setup = new net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
    }

    /** Forge's bus as far as the host needs it: static listeners called for their event type. */
    static final class ForgeBus {
        /**
         * Listeners are called in registration order; within one class, in the order
         * getDeclaredMethods returns them.
         */
        private final List<Method> listeners = new ArrayList<>();

        void register(Class<?> type) {
            for (Method method : type.getDeclaredMethods()) {
                // Only static one-argument methods declared on the class itself count; instance
                // methods and inherited ones are ignored.
                if (method.isAnnotationPresent(net.minecraftforge.eventbus.api.listener.SubscribeEvent.class)
                        && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1) {
                    // Lets private listener methods be invoked.
                    method.setAccessible(true);
                    listeners.add(method);
                }
            }
        }

        void post(Object event) {
            for (Method listener : listeners) {
                // Matching is by assignability, so a listener taking a supertype receives every
                // subtype event, e.g. an Object parameter receives every post.
                if (listener.getParameterTypes()[0].isInstance(event)) {
                    try {
                        listener.invoke(null, event);
                    } catch (ReflectiveOperationException exception) {
                        // The listener's own exception becomes the cause; throwing ends the loop,
                        // so listeners after it do not get this event.
                        throw new IllegalStateException("Listener " + listener + " failed", exception.getCause());
                    }
                }
            }
        }
    }

    /** The game and the loader are mods too; the rest come from --mods. */
    private static List<String> otherMods(Host host, String loaderId) {
        // The game and loader come first, then --mods in their order, skipping ids already
        // present: on Forge, "--mods minecraft,foo,foo" gives minecraft, forge, foo.
        List<String> ids = new ArrayList<>(List.of("minecraft", loaderId));
        host.mods.stream().filter(id -> !ids.contains(id)).forEach(ids::add);
        return ids;
    }

    /** The root of the file (jar or folder) that holds the given manifest. */
    static Path modRoot(String manifest) throws IOException {
        // The first class path entry holding the manifest wins; any later one is never used.
        URL url = Loaders.class.getClassLoader().getResource(manifest);
        if (url == null) {
            throw new IllegalStateException("No mod on the class path holds " + manifest);
        }
        String text = url.toString();
        if (text.startsWith("jar:")) {
            // "jar:file:/x/mod.jar!/fabric.mod.json" becomes "jar:file:/x/mod.jar"; its zip file
            // system is reused if already open, otherwise opened and kept open so the returned
            // root stays readable.
            URI jar = URI.create(text.substring(0, text.indexOf("!/")));
            try {
                return FileSystems.getFileSystem(jar).getPath("/");
            } catch (FileSystemNotFoundException notOpen) {
                return FileSystems.newFileSystem(jar, Map.of()).getPath("/");
            }
        }
        Path path = Path.of(URI.create(text));
        // Folder case: one parent step per manifest path segment, so
        // ".../classes/META-INF/mods.toml" (two segments) gives ".../classes".
        for (String ignored : manifest.split("/")) {
            path = path.getParent();
        }
        return path;
    }

    private static String tomlModId(Path manifest) throws IOException {
        // The first modId = "..." in file order wins, e.g. modId = "geo" gives geo.
        Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!matcher.find()) {
            throw new IllegalStateException("No modId in " + manifest);
        }
        return matcher.group(1);
    }

    /** Every class in the mod's file that loads here (the loader's annotation scan). */
    private static List<Class<?>> modClasses(Path root) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Sorting by path keeps the order of constructions and registrations the same on every
            // run.
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                // "io/x/Y.class" becomes "io.x.Y"; backslashes are turned to slashes first for
                // folder roots that use them, and nested classes come out as names like
                // "io.x.Y$Z", which forName accepts.
                String name = root.relativize(file).toString().replace('\\', '/');
                name = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                try {
                    // Loaded without initializing, so no static initializer runs during the scan.
                    Class<?> type = Class.forName(name, false, Loaders.class.getClassLoader());
                    // Reading the annotations here, inside the try, means a LinkageError they
                    // raise drops the class instead of surfacing in the later passes that call
                    // getAnnotation.
                    Annotation[] ignored = type.getAnnotations();
                    classes.add(type);
                } catch (LinkageError | ClassNotFoundException skipped) {
                    // A class whose targets are absent here (a mixin of another mod) is not scanned.
                }
            }
        }
        return classes;
    }
}
