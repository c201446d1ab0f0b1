/*
 * Builds the game's resource state for the Forge and NeoForge paths. startGame refills the block
 * and item registries and replaces the client's pack sources with two in-memory built-in packs,
 * one for the game's files and one for the other mods'; reload has the client reload its packs and
 * returns the loaded ones; print lists the selected packs and dumps each runtime pack of the mod.
 * Every non-air block gets a blank texture in the pack of its namespace. startGame reads the mod's
 * asset index, so host.modRoot must be set before it runs.
 */
package io.github.dalvalix.geo_example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The game's resource side on Forge and NeoForge (Mojang names): the block and item registries,
 * the client's pack repository with the game's own packs, and a resource reload. The loader part
 * adds the mod's repository source through the pack finder event.
 */
public final class MojangResources {
    /**
     * Goes into the game's pack only, so block textures under textures/block are collected under
     * the "block/" prefix.
     */
    private static final String BLOCK_ATLAS = "assets/minecraft/atlases/blocks.json";

    private MojangResources() {
    }

    /**
     * A new game: the game registers its blocks and their items (air, the vanilla blocks the mod's
     * index names, the given ones) and its client pack repository offers the game's and the other
     * mods' resources, each as one built-in pack at the bottom.
     */
    public static void startGame(Host host) {
        // Insertion order with duplicates dropped: air, then the index ids (sorted), then
        // --blocks, e.g. index {minecraft:stone} and --blocks minecraft:stone,geo:ore give air,
        // stone, geo:ore.
        Set<String> blocks = new LinkedHashSet<>(List.of("minecraft:air"));
        blocks.addAll(vanillaBlocksOfIndex(host));
        blocks.addAll(host.blocks);
        // Both registries are emptied first, so each startGame registers into empty registries.
        BuiltInRegistries.BLOCK.clear();
        BuiltInRegistries.ITEM.clear();
        Map<String, byte[]> game = new TreeMap<>();
        Map<String, byte[]> mods = new TreeMap<>();
        game.put(BLOCK_ATLAS, "{\"sources\":[{\"type\":\"directory\",\"source\":\"block\",\"prefix\":\"block/\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        for (String id : blocks) {
            // An id without a namespace parses into minecraft, e.g. "stone" becomes
            // minecraft:stone; an id tryParse rejects gives null and the lines below fail.
            Identifier location = Identifier.tryParse(id);
            Registry.register(BuiltInRegistries.BLOCK, location, new Block());
            Registry.register(BuiltInRegistries.ITEM, location, new Item());
            // Air gets no texture; any other block gets one at
            // assets/<namespace>/textures/block/<path>.png, e.g. geo:ore goes to
            // assets/geo/textures/block/ore.png in the mods pack.
            if (!location.getPath().equals("air")) {
                String texture = "assets/" + location.getNamespace() + "/textures/block/" + location.getPath() + ".png";
                (location.getNamespace().equals("minecraft") ? game : mods).put(texture, blankTexture());
            }
        }
        PackRepository repository = Minecraft.getInstance().getResourcePackRepository();
        // Drops every source added before, so the repository offers only what is added from here
        // on.
        repository.clear();
        repository.addSource(new RepositorySource() {
            @Override
            public void loadPacks(Consumer<Pack> consumer) {
                // Both packs are rebuilt on every loadPacks call but over the maps filled above,
                // so blocks registered after startGame get no texture.
                consumer.accept(builtInPack("vanilla", "Default", game));
                consumer.accept(builtInPack("mod_resources", "Mod Resources", mods));
            }
        });
    }

    /** A resource reload as the game does it: sources, then the selected packs, then resources. */
    public static List<PackResources> reload() {
        Minecraft client = Minecraft.getInstance();
        // The client rebuilds its packs from the repository and reloads its resources from the
        // selected ones.
        client.reloadResourcePacks();
        return client.getResourceManager().listPacks();
    }

    /** Prints the loaded packs and, for the mod's runtime pack, its place, title and files. */
    public static void print(List<PackResources> loaded) throws IOException {
        // Selected packs come bottom to top; the loaded list is matched to them by position, so
        // both must be in the same order.
        List<Pack> packs = new ArrayList<>(Minecraft.getInstance().getResourcePackRepository().getSelectedPacks());
        List<String> ids = new ArrayList<>();
        packs.forEach(pack -> ids.add(pack.getId()));
        System.out.println("packs, bottom to top: " + String.join(", ", ids));
        for (int position = 0; position < packs.size(); position++) {
            Pack pack = packs.get(position);
            // Only packs whose id starts with geo_mod are described in detail.
            if (!pack.getId().startsWith("geo_mod")) {
                continue;
            }
            // The position is printed counting from one, e.g. the third pack of five shows "3 of
            // 5".
            System.out.println("runtime pack: id " + pack.getId() + ", title \"" + pack.getTitle().getString() + "\", source "
                    + pack.getPackSource() + ", required " + pack.isRequired() + ", default position "
                    + pack.getDefaultPosition() + ", position " + (position + 1) + " of " + packs.size()
                    + ", hidden " + loaded.get(position).isHidden());
            // Files come sorted by path; each is read in full to count its bytes, and JSON files
            // are also printed line by line.
            for (Map.Entry<String, IoSupplier<InputStream>> file : files(loaded.get(position)).entrySet()) {
                byte[] bytes;
                try (InputStream stream = file.getValue().get()) {
                    bytes = stream.readAllBytes();
                }
                System.out.println("  " + file.getKey() + " (" + bytes.length + " bytes)");
                if (file.getKey().endsWith(".json")) {
                    new String(bytes, StandardCharsets.UTF_8).lines().forEach(line -> System.out.println("    " + line));
                }
            }
        }
    }

    /** Every client resource the pack serves, by its path in the pack. */
    public static Map<String, IoSupplier<InputStream>> files(PackResources pack) {
        // A TreeMap keeps paths sorted; each key is rebuilt as assets/<namespace>/<path>, and the
        // empty path lists every file of the namespace.
        Map<String, IoSupplier<InputStream>> files = new TreeMap<>();
        for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES)) {
            pack.listResources(PackType.CLIENT_RESOURCES, namespace, "", (location, resource) ->
                    files.put("assets/" + location.getNamespace() + "/" + location.getPath(), resource));
        }
        return files;
    }

    /** The ids of the vanilla blocks the mod's index names (loader-neutral: the Fabric part uses it too). */
    public static Set<String> vanillaBlocksOfIndex(Host host) {
        Set<String> ids = new TreeSet<>();
        try {
            // Each entry needs namespace, type and id; a missing one throws a
            // NullPointerException, and a read failure is rethrown unchecked.
            JsonObject index = JsonParser.parseString(Files.readString(host.modRoot.resolve("geo_pack/geo_asset_index.json")))
                    .getAsJsonObject();
            for (JsonElement entry : index.getAsJsonArray("entries")) {
                JsonObject object = entry.getAsJsonObject();
                if (object.get("namespace").getAsString().equals("minecraft") && object.get("type").getAsString().equals("BLOCK")) {
                    ids.add(object.get("id").getAsString());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return ids;
    }

    /** A blank 16x16 PNG, the art of every block the example registers. */
    public static byte[] blankTexture() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // A new ARGB image starts with every pixel transparent; each call encodes a fresh
            // copy.
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", bytes);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return bytes.toByteArray();
    }

    private static Pack builtInPack(String id, String title, Map<String, byte[]> files) {
        // Both open methods ignore the info they are passed and serve the same map through a new
        // MemoryPack.
        PackLocationInfo location = new PackLocationInfo(id, Component.literal(title), PackSource.BUILT_IN, Optional.empty());
        Pack.ResourcesSupplier resources = new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo ignored) {
                return new MemoryPack(location, files);
            }

            @Override
            public PackResources openFull(PackLocationInfo ignored, Pack.Metadata metadata) {
                return new MemoryPack(location, files);
            }
        };
        // The selection config makes the pack required and places it at the bottom, with its
        // position not fixed.
        return new Pack(location, resources, new Pack.Metadata(Component.literal(title), 15),
                new PackSelectionConfig(true, Pack.Position.BOTTOM, false));
    }

    /** A built-in pack whose files are held in memory. */
    private record MemoryPack(PackLocationInfo location, Map<String, byte[]> files) implements PackResources {
        @Override
        public IoSupplier<InputStream> getRootResource(String... path) {
            // The pack has no root files, so any root resource is absent.
            return null;
        }

        @Override
        public IoSupplier<InputStream> getResource(PackType type, Identifier location) {
            // The pack type is ignored: the same files are served for any type.
            byte[] bytes = files.get("assets/" + location.getNamespace() + "/" + location.getPath());
            return bytes == null ? null : () -> new ByteArrayInputStream(bytes);
        }

        @Override
        public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
            // Matching is a plain string prefix: namespace geo with path "textures/block" yields
            // assets/geo/textures/block/ore.png as geo:textures/block/ore.png.
            String prefix = "assets/" + namespace + "/";
            files.forEach((file, bytes) -> {
                if (file.startsWith(prefix + path)) {
                    output.accept(Identifier.fromNamespaceAndPath(namespace, file.substring(prefix.length())),
                            () -> new ByteArrayInputStream(bytes));
                }
            });
        }

        @Override
        public Set<String> getNamespaces(PackType type) {
            Set<String> namespaces = new TreeSet<>();
            // The namespace is the second path segment, so "assets/geo/x.png" gives geo; every key
            // needs at least two segments.
            files.keySet().forEach(file -> namespaces.add(file.split("/")[1]));
            return namespaces;
        }

        /**
         * The bytes live in memory, so there is nothing to release.
         */
        @Override
        public void close() {
        }
    }
}
