package io.github.dalvalix.geo_example;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.moddiscovery.DiscoveryPipeline;

/**
 * The loader's locator pipeline for the bootstrap jar: finds the locator through ServiceLoader in
 * the jar, hands it the game version, and prints the jars it adds with their entries.
 * Modes: "neoforge" (new NeoForge: the version from FMLLoader, scanMods with the discovery
 * pipeline), "legacy" (old NeoForge: initArguments with mcVersion, scanMods), "forge" (Forge: the
 * same calls on Forge's SPI).
 */
public final class BootstrapHost {
    private BootstrapHost() {
    }

    public static int run(Path bootstrapJar, String mcVersion, String mode) throws IOException {
        // The example's own loader is the parent, so the jar's locators share the stand-in SPI types.
        try (URLClassLoader jar = new URLClassLoader(new URL[] {bootstrapJar.toUri().toURL()},
                BootstrapHost.class.getClassLoader())) {
            List<Path> added = new ArrayList<>();
            if (mode.equals("forge")) {
                var locator = ServiceLoader.load(net.minecraftforge.forgespi.locating.IDependencyLocator.class, jar)
                        .findFirst().orElseThrow();
                System.out.println("Forge locator " + locator.name() + ", mcVersion " + mcVersion);
                locator.initArguments(Map.of("mcVersion", mcVersion));
                for (var file : locator.scanMods(List.of())) {
                    added.add(((net.minecraftforge.fml.loading.moddiscovery.ModFile) file).getFilePath());
                }
            } else {
                var locator = ServiceLoader.load(net.neoforged.neoforgespi.locating.IDependencyLocator.class, jar)
                        .findFirst().orElseThrow();
                if (mode.equals("legacy")) {
                    System.out.println("old NeoForge locator " + locator.name() + ", mcVersion " + mcVersion);
                    locator.initArguments(Map.of("mcVersion", mcVersion));
                    for (var file : locator.scanMods(List.of())) {
                        added.addAll(((net.neoforged.fml.loading.moddiscovery.ModFile) file).getFilePaths());
                    }
                } else {
                    System.out.println("NeoForge locator " + locator.name() + ", game " + mcVersion);
                    FMLLoader.setVersionInfo(new FMLLoader.VersionInfo(mcVersion));
                    DiscoveryPipeline pipeline = new DiscoveryPipeline();
                    locator.scanMods(List.of(), pipeline);
                    for (int i = 0; i < pipeline.added.size(); i++) {
                        System.out.println("path group added by "
                                + pipeline.attributes.get(i).dependencyLocator().name() + ":");
                        added.addAll(pipeline.added.get(i).getFilePaths());
                    }
                }
            }
            for (Path path : added) {
                System.out.println("added " + path);
                try (ZipFile zip = new ZipFile(path.toFile())) {
                    for (ZipEntry entry : Collections.list(zip.entries())) {
                        System.out.println("  " + entry.getName());
                    }
                }
            }
            return 0;
        } catch (RuntimeException failure) {
            System.out.println("bootstrap failed: " + failure.getMessage());
            return 1;
        }
    }
}
