package io.github.dalvalix.geo_example.fabric;

import io.github.dalvalix.geo_example.GamePart;
import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.MojangResources;
import io.github.dalvalix.geo_mod.resource.GeoPackService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3270;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_3304;
import net.minecraft.class_5352;
import net.minecraft.class_7367;
import net.minecraft.class_7699;
import net.minecraft.class_7923;
import net.minecraft.class_9224;

/**
 * The game's resource side on Fabric: the block and item registries, the client's pack repository
 * and a resource reload, once at start and at the reload step. In the game the mod's
 * MinecraftPackRepositoryMixin adds its repository source to that repository; mixins are not woven
 * here, so the repository holds only the game's packs and the reload does what
 * ReloadableResourceManagerMixin does when no source was added.
 */
public final class ResourcePart implements GamePart {
    private static final String BLOCK_ATLAS = "assets/minecraft/atlases/blocks.json";

    /** The game registers its blocks and their items before mods start: air, the vanilla blocks the mod's index names, the given ones. */
    @Override
    public void beforeStart(Host host) {
        // Air comes from the game's block list; the registries answer unknown locations with it.
        class_2960 air = class_7923.field_41175.method_10221(class_2246.field_10124);
        Set<String> blocks = new LinkedHashSet<>(List.of(air.toString()));
        blocks.addAll(MojangResources.vanillaBlocksOfIndex(host));
        blocks.addAll(host.blocks);
        for (String id : blocks) {
            class_2960 location = class_2960.method_12829(id);
            if (!class_7923.field_41178.method_10235().contains(location)) {
                if (!location.equals(air)) {
                    class_7923.field_41175.register(location, new class_2248());
                }
                class_7923.field_41178.register(location, new class_1792());
            }
        }
        // The game's own resources and the other mods' resources, each served as one built-in pack.
        Map<String, byte[]> game = new TreeMap<>();
        Map<String, byte[]> mods = new TreeMap<>();
        game.put(BLOCK_ATLAS, "{\"sources\":[{\"type\":\"directory\",\"source\":\"block\",\"prefix\":\"block/\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        for (class_2960 location : class_7923.field_41175.method_10235()) {
            if (!location.equals(air)) {
                String texture = "assets/" + location.method_12836() + "/textures/block/" + location.method_12832() + ".png";
                (location.method_12836().equals("minecraft") ? game : mods).put(texture, MojangResources.blankTexture());
            }
        }
        class_310.method_1551().setPackRepository(new class_3283(consumer -> {
            consumer.accept(builtInPack("vanilla", "Default", game));
            consumer.accept(builtInPack("fabric", "Fabric Mods", mods));
        }));
    }

    @Override
    public void afterStart(Host host) {
        reload();
    }

    @Override
    public void registerSteps(Host host, Map<String, Step> steps) {
        steps.put("reload", Step.of(0, (h, arguments) -> print(reload())));
    }

    /**
     * A resource reload as the game does it: the repository scans its sources, the selected packs
     * are opened and handed to the resource manager. At that call ReloadableResourceManagerMixin
     * appends the runtime pack while no repository source supplies it; that is done here.
     */
    public static class_3304 reload() {
        class_310 client = class_310.method_1551();
        client.method_1520().method_14445();
        List<class_3262> packs = new ArrayList<>();
        client.method_1520().method_14444().forEach(pack -> packs.add(pack.method_14458()));
        if (!GeoPackService.isRepositoryPackRegistered()) {
            class_3262 runtimePack = GeoPackService.createPackForReload();
            if (runtimePack != null) {
                packs.add(runtimePack);
            }
        }
        return client.resourceManager.method_18232(packs);
    }

    private static void print(class_3304 manager) throws IOException {
        List<class_3262> packs = manager.packs();
        List<String> ids = new ArrayList<>();
        packs.forEach(pack -> ids.add(pack.method_56926().id()));
        System.out.println("packs, bottom to top: " + String.join(", ", ids));
        for (int position = 0; position < packs.size(); position++) {
            class_9224 info = packs.get(position).method_56926();
            if (!info.id().startsWith("geo_mod")) {
                continue;
            }
            System.out.println("runtime pack: id " + info.id() + ", title \"" + info.title().getString() + "\", source "
                    + info.source() + ", position " + (position + 1) + " of " + packs.size()
                    + (position == packs.size() - 1 ? " (top)" : ""));
            for (Map.Entry<String, class_7367<InputStream>> file : files(packs.get(position)).entrySet()) {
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
    public static Map<String, class_7367<InputStream>> files(class_3262 pack) {
        Map<String, class_7367<InputStream>> files = new TreeMap<>();
        for (String namespace : pack.method_14406(class_3264.field_14188)) {
            pack.method_14408(class_3264.field_14188, namespace, "", (location, resource) ->
                    files.put("assets/" + location.method_12836() + "/" + location.method_12832(), resource));
        }
        return files;
    }

    private static class_3288 builtInPack(String id, String title, Map<String, byte[]> files) {
        return class_3288.method_14456(id, class_2561.method_43470(title), true, name -> new MemoryPack(id, title, files),
                new class_3288.class_7679(class_2561.method_43470(title), 34, class_7699.method_45397()), class_3264.field_14188,
                class_3288.class_3289.field_14280, true, class_5352.field_25348);
    }

    /** A built-in pack whose files are held in memory. */
    private record MemoryPack(String id, String title, Map<String, byte[]> files) implements class_3262 {
        @Override
        public class_7367<InputStream> method_14410(String... path) {
            return null;
        }

        @Override
        public class_7367<InputStream> method_14405(class_3264 type, class_2960 location) {
            byte[] bytes = files.get("assets/" + location.method_12836() + "/" + location.method_12832());
            return bytes == null ? null : () -> new ByteArrayInputStream(bytes);
        }

        @Override
        public void method_14408(class_3264 type, String namespace, String path, class_7664 output) {
            String prefix = "assets/" + namespace + "/" + path;
            files.forEach((file, bytes) -> {
                if (file.startsWith(prefix)) {
                    String relative = file.substring(("assets/" + namespace + "/").length());
                    output.accept(class_2960.method_60655(namespace, relative), () -> new ByteArrayInputStream(bytes));
                }
            });
        }

        @Override
        public Set<String> method_14406(class_3264 type) {
            Set<String> namespaces = new TreeSet<>();
            files.keySet().forEach(file -> namespaces.add(file.split("/")[1]));
            return namespaces;
        }

        @Override
        public <T> T method_14407(class_3270<T> serializer) {
            return null;
        }

        @Override
        public class_9224 method_56926() {
            return new class_9224(id, class_2561.method_43470(title), class_5352.field_25348, Optional.empty());
        }

        @Override
        public void close() {
        }
    }
}
