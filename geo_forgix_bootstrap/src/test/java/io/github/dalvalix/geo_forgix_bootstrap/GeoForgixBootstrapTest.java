/*
 * Tests the multiversion bootstrap under three loader contracts: Forge's locator, the older
 * NeoForge locator that takes initArguments and returns files, and the newer one that adds files
 * to a DiscoveryPipeline and reads the game version from FMLLoader. Each case writes an index and
 * five small nested jars, then loads the bootstrap through a loader that finds its classes and
 * resources in its own folder first. It compares either the entries of the jar that is produced or
 * the message of the IllegalStateException that is thrown, word for word.
 */
package io.github.dalvalix.geo_forgix_bootstrap;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.minecraftforge.forgespi.locating.IDependencyLocator;
import net.minecraftforge.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.moddiscovery.DiscoveryPipeline;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each case lays out a bootstrap jar's content in a fresh folder (its index and nested payloads)
 * and loads the built bootstrap classes from it child-first, as the loader loads the jar, finding
 * the locators through their META-INF/services entries.
 */
class GeoForgixBootstrapTest {
    /**
     * Class names with this prefix are tried in the child loader first; that includes this test
     * class, which the lookup then fails to find.
     */
    private static final String BOOTSTRAP = GeoForgixBootstrapSupport.class.getPackageName() + ".Geo";

    @TempDir
    Path tmp;
    /**
     * Gives each bootstrap call its own folder (jar0, jar1, ...) so that several layouts in one
     * test do not overwrite each other.
     */
    private int folders;

    @Test
    void forgeJarHoldsPayloadSharedLibraryAndOnlyForgeManifest() throws IOException {
        // Only these five entries come out, so mod.jar's fabric.mod.json, its neoforge.mods.toml
        // and the io/ directory entry are left out of the Forge jar.
        ClassLoader jar = bootstrap("{'versions': {'[1.20,1.21)': 'M/mod.jar'}, 'sharedLibrary': 'M/lib.jar'}");
        // Both hold a JAR manifest; the payload's is kept.
        assertEquals(Map.of("META-INF/MANIFEST.MF", "mod", "META-INF/mods.toml", "forge", "io/Geo.class", "geo", "lib/Lib.class", "lib"),
                forge(jar, Map.of("mcVersion", "1.20.1")));
    }

    @Test
    void legacyNeoForgeJarRenamesNeoForgeManifest() throws IOException {
        // 1.20.4 falls in [1.20,1.21); mods.toml holds "neoforge", the NeoForge manifest's
        // content.
        ClassLoader jar = bootstrap("{'versions': {'[1.20,1.21)': 'M/mod.jar'}, 'sharedLibrary': 'M/lib.jar'}");
        // The payload's own mods.toml and fabric.mod.json are dropped; neoforge.mods.toml stays as well.
        assertEquals(Map.of("META-INF/MANIFEST.MF", "mod", "META-INF/mods.toml", "neoforge", "META-INF/neoforge.mods.toml", "neoforge",
                "io/Geo.class", "geo", "lib/Lib.class", "lib"), legacy(jar, Map.of("mcVersion", "1.20.4")));
    }

    @Test
    void neoForgeAddsPayloadWithNeoForgeManifestAndSharedLibraryAsOneGroup() throws IOException {
        ClassLoader jar = bootstrap("{'versions': {'[1.20,1.21)': 'M/mod.jar'}, 'sharedLibrary': 'M/lib.jar'}");
        // The newer NeoForge path takes the version from FMLLoader, not from initArguments, so it
        // is set before scanMods.
        FMLLoader.setVersionInfo(new FMLLoader.VersionInfo("1.20.4"));
        var locator = neoForge(jar);
        DiscoveryPipeline pipeline = new DiscoveryPipeline();
        locator.scanMods(List.of(), pipeline);
        // One group is added, and its attributes name this locator as the dependency locator.
        assertEquals(1, pipeline.added.size());
        assertEquals(locator, pipeline.attributes.get(0).dependencyLocator());
        List<Path> group = pipeline.added.get(0).getFilePaths();
        // The payload comes first and the shared library second, each as its own jar; the payload
        // keeps only its manifest, neoforge.mods.toml and class.
        assertEquals(2, group.size());
        assertEquals(Map.of("META-INF/MANIFEST.MF", "mod", "META-INF/neoforge.mods.toml", "neoforge", "io/Geo.class", "geo"), entries(group.get(0)));
        assertEquals(Map.of("META-INF/MANIFEST.MF", "lib", "lib/Lib.class", "lib"), entries(group.get(1)));
    }

    @Test
    void exactlyOneRangeMustHoldTheVersionComparingNumerically() throws IOException {
        ClassLoader jar = bootstrap("{'versions': {'[1.20,1.20.2)': 'M/old.jar', '(1.20.2,1.21]': 'M/mod.jar'}}");
        for (String version : List.of("1.20", "1.20.1.9")) {
            assertTrue(forge(jar, Map.of("mcVersion", version)).containsKey("old.txt"), version);
        }
        for (String version : List.of("1.20.3", "1.21.0")) {
            assertTrue(forge(jar, Map.of("mcVersion", version)).containsKey("io/Geo.class"), version);
        }
        for (String version : List.of("1.20.2", "1.21.1", "1.9")) {
            assertEquals("Expected exactly one GEO compatibility family for Minecraft " + version + ", found 0: []",
                    error(() -> forge(jar, Map.of("mcVersion", version))));
        }
        // 1.21 falls in both ranges because both include it, so the message reports 2 and lists
        // the ranges in index order.
        ClassLoader overlapping = bootstrap("{'versions': {'[1.20,1.21]': 'M/mod.jar', '[1.21,1.22)': 'M/old.jar'}}");
        assertEquals("Expected exactly one GEO compatibility family for Minecraft 1.21, found 2: [[1.20,1.21], [1.21,1.22)]",
                error(() -> forge(overlapping, Map.of("mcVersion", "1.21"))));
    }

    @Test
    void openMalformedOrNonNumericRangesAndVersionsAreRefused() throws IOException {
        // Each row holds a range key, a game version and the expected message; a trailing dot is
        // refused as invalid rather than as non-numeric.
        String[][] cases = {
                {"[1.20,)", "1.20.1", "GEO compatibility ranges must have both bounds: [1.20,)"},
                {"1.20", "1.20", "Invalid GEO Maven compatibility range: 1.20"},
                {"[1.20,1.21,1.22]", "1.20.1", "Invalid GEO Maven compatibility range: [1.20,1.21,1.22]"},
                {"[1.20,1.x)", "1.20.1", "Non-numeric Minecraft version in GEO compatibility index: 1.x"},
                {"[1.20,1.21)", "1.20.1-pre1", "Non-numeric Minecraft version in GEO compatibility index: 1.20.1-pre1"},
                {"[1.20,1.21)", "1.20.", "Invalid Minecraft version in GEO compatibility index: 1.20."},
        };
        for (String[] c : cases) {
            ClassLoader jar = bootstrap("{'versions': {'" + c[0] + "': 'M/mod.jar'}}");
            assertEquals(c[2], error(() -> forge(jar, Map.of("mcVersion", c[1]))), c[0]);
        }
    }

    @Test
    void indexJsonDecodesEscapesAndRefusesDuplicateKeys() throws IOException {
        // The key and the path are written with JSON escapes and without the M/ shorthand, so
        // bootstrap's replace leaves them alone; they must decode to a valid range and path.
        ClassLoader escaped = bootstrap("{'versions': {'\\u005b1.20,1.21)': 'META-INF\\/forgix\\/multiversion\\/mod.jar'}}");
        assertTrue(forge(escaped, Map.of("mcVersion", "1.20.1")).containsKey("io/Geo.class"));
        // Each row holds an index and the error it must raise; the version is always 1.20.1.
        String[][] cases = {
                {"{'versions': {'[1.20,1.21)': 'M/mod.jar', '[1.20,1.21)': 'M/old.jar'}}",
                        "Duplicate Forgix multiversion key: [1.20,1.21)"},
                {"{'versions': {'[1.20,1.21)': 'M/mod\\q.jar'}}", "Invalid escape in Forgix multiversion JSON: \\q"},
                {"{'versions': {'[1.20,1.21)': 'M/mod\\u00zz.jar'}}", "Invalid Unicode escape in Forgix multiversion JSON"},
                {"{'versions': {'[1.20,1.21)': 5}}", "Expected JSON string in Forgix multiversion index"},
                {"{'ranges': {'[1.20,1.21)': 'M/mod.jar'}}", "Missing Forgix JSON property 'versions'"},
        };
        for (String[] c : cases) {
            ClassLoader jar = bootstrap(c[0]);
            assertEquals(c[1], error(() -> forge(jar, Map.of("mcVersion", "1.20.1"))), c[0]);
        }
    }

    @Test
    void nestedPathsMustBeJarsUnderTheMultiversionFolder() throws IOException {
        // Each first column supplies the versions value and its closing brace, so the last row can
        // add a sharedLibrary property after it; the backslash row puts one literal backslash into
        // the path.
        String[][] cases = {
                {"'other/mod.jar'}", "Invalid Forgix version JAR path: other/mod.jar"},
                {"'M/../multiversion/mod.jar'}", "Invalid Forgix version JAR path: META-INF/forgix/multiversion/../multiversion/mod.jar"},
                {"'M/sub\\\\mod.jar'}", "Invalid Forgix version JAR path: META-INF/forgix/multiversion/sub\\mod.jar"},
                {"'M/mod.zip'}", "Invalid Forgix version JAR path: META-INF/forgix/multiversion/mod.zip"},
                {"'M/mod.jar'}, 'sharedLibrary': 'M/lib.jar/..'", "Invalid Forgix shared JAR path: META-INF/forgix/multiversion/lib.jar/.."},
        };
        for (String[] c : cases) {
            ClassLoader jar = bootstrap("{'versions': {'[1.20,1.21)': " + c[0] + "}");
            assertEquals(c[1], error(() -> forge(jar, Map.of("mcVersion", "1.20.1"))), c[0]);
        }
    }

    @Test
    void payloadWithoutTheLoadersManifestOrWithDuplicateEntriesIsRefused() throws IOException {
        // fabric.jar holds only fabric.mod.json, so the Forge path refuses it.
        ClassLoader fabricOnly = bootstrap("{'versions': {'[1.20,1.21)': 'M/fabric.jar'}}");
        assertEquals("Selected GEO nested payload is not a Forge payload: META-INF/forgix/multiversion/fabric.jar",
                error(() -> forge(fabricOnly, Map.of("mcVersion", "1.20.1"))));
        // forge.jar holds only mods.toml, which both NeoForge paths refuse.
        ClassLoader forgeOnly = bootstrap("{'versions': {'[1.20,1.21)': 'M/forge.jar'}}");
        String notNeoForge = "Selected GEO nested payload is not a NeoForge payload: META-INF/forgix/multiversion/forge.jar";
        assertEquals(notNeoForge, error(() -> legacy(forgeOnly, Map.of("mcVersion", "1.20.1"))));
        FMLLoader.setVersionInfo(new FMLLoader.VersionInfo("1.20.1"));
        assertEquals(notNeoForge, error(() -> neoForge(forgeOnly).scanMods(List.of(), new DiscoveryPipeline())));
        // The shared library holds a mods.toml too: once copied from the payload (Forge), once the
        // renamed NeoForge manifest (legacy NeoForge).
        ClassLoader clashing = bootstrap("{'versions': {'[1.20,1.21)': 'M/mod.jar'}, 'sharedLibrary': 'M/old.jar'}");
        assertEquals("Duplicate entry while preparing GEO Forge multiversion payload: META-INF/mods.toml",
                error(() -> forge(clashing, Map.of("mcVersion", "1.20.1"))));
        assertEquals("Duplicate entry while preparing GEO Forge multiversion payload: META-INF/mods.toml",
                error(() -> legacy(clashing, Map.of("mcVersion", "1.20.1"))));
    }

    @Test
    void missingOrBlankGameVersionIsRefused() throws IOException {
        ClassLoader jar = bootstrap("{'versions': {'[1.20,1.21)': 'M/mod.jar'}}");
        String message = "Forge did not provide a valid mcVersion to GEO's multiversion bootstrap";
        // Three bad inputs: a missing key, a blank string and a value that is not a string.
        for (Map<String, ?> arguments : List.<Map<String, ?>>of(Map.of(), Map.of("mcVersion", " "), Map.of("mcVersion", 1.2))) {
            assertEquals(message, error(() -> forge(jar, arguments)), arguments.toString());
            assertEquals(message, error(() -> legacy(jar, arguments)), arguments.toString());
        }
        // Old NeoForge never called initArguments.
        assertEquals(message, error(() -> neoForge(jar).scanMods(List.of())));
        // An empty version from FMLLoader gets its own message on the newer path.
        FMLLoader.setVersionInfo(new FMLLoader.VersionInfo(""));
        assertEquals("NeoForge exposed an invalid Minecraft version",
                error(() -> neoForge(jar).scanMods(List.of(), new DiscoveryPipeline())));
    }

    /** Forge: initArguments, then scanMods; the entries of the one jar it adds. */
    private static Map<String, String> forge(ClassLoader jar, Map<String, ?> arguments) throws IOException {
        // Takes the first Forge dependency locator that ServiceLoader finds through the child
        // loader.
        IDependencyLocator locator = ServiceLoader.load(IDependencyLocator.class, jar).findFirst().orElseThrow();
        locator.initArguments(arguments);
        var files = locator.scanMods(List.of());
        assertEquals(1, files.size());
        // Forge returns a ModFile, which has one file path whose entries are read.
        return entries(((ModFile) files.get(0)).getFilePath());
    }

    /** Old NeoForge: initArguments, then scanMods(Iterable); the entries of the one jar it adds. */
    private static Map<String, String> legacy(ClassLoader jar, Map<String, ?> arguments) throws IOException {
        var locator = neoForge(jar);
        locator.initArguments(arguments);
        var files = locator.scanMods(List.of());
        assertEquals(1, files.size());
        // Old NeoForge files expose a list of paths; exactly one is expected here, unlike the
        // two-path group of the pipeline test.
        var paths = ((net.neoforged.fml.loading.moddiscovery.ModFile) files.get(0)).getFilePaths();
        assertEquals(1, paths.size());
        return entries(paths.get(0));
    }

    private static net.neoforged.neoforgespi.locating.IDependencyLocator neoForge(ClassLoader jar) {
        return ServiceLoader.load(net.neoforged.neoforgespi.locating.IDependencyLocator.class, jar)
                .findFirst().orElseThrow();
    }

    private static String error(Executable call) {
        // Every refusal must be an IllegalStateException; any other exception type fails the
        // assertion.
        return assertThrows(IllegalStateException.class, call).getMessage();
    }

    /** A fresh bootstrap jar's content: this index (' for ", M/ for the nested folder) and payloads. */
    private ClassLoader bootstrap(String index) throws IOException {
        Path root = tmp.resolve("jar" + folders++);
        Path nested = Files.createDirectories(root.resolve("META-INF/forgix/multiversion"));
        Files.writeString(root.resolve("META-INF/forgix/multiversion.json"),
                index.replace('\'', '"').replace("M/", "META-INF/forgix/multiversion/"));
        // mod.jar carries every manifest kind, so each test can see which ones a loader keeps; io/
        // is a directory entry with empty content.
        jar(nested.resolve("mod.jar"), "META-INF/MANIFEST.MF", "mod", "fabric.mod.json", "fabric", "META-INF/mods.toml", "forge",
                "META-INF/neoforge.mods.toml", "neoforge", "io/", "", "io/Geo.class", "geo");
        // old.jar has both manifests plus old.txt, which the range test uses to tell it apart from
        // mod.jar.
        jar(nested.resolve("old.jar"), "META-INF/mods.toml", "old", "META-INF/neoforge.mods.toml", "old", "old.txt", "old");
        jar(nested.resolve("lib.jar"), "META-INF/MANIFEST.MF", "lib", "lib/Lib.class", "lib");
        jar(nested.resolve("fabric.jar"), "fabric.mod.json", "fabric");
        jar(nested.resolve("forge.jar"), "META-INF/mods.toml", "forge");
        // The compiled bootstrap classes go after the folder on the loader's path, so the child
        // can define them itself.
        URL classes = GeoForgixBootstrapSupport.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the test's own loader, so loader API classes such as FMLLoader are shared,
        // and the version the test sets is the one the bootstrap sees.
        return new URLClassLoader(new URL[] {root.toUri().toURL(), classes}, GeoForgixBootstrapTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> type = findLoadedClass(name);
                    // Only names under BOOTSTRAP are looked up child-first; every other name goes
                    // parent-first through super.loadClass.
                    if (type == null && name.startsWith(BOOTSTRAP)) {
                        try {
                            type = findClass(name);
                        } catch (ClassNotFoundException notBootstrap) {
                            // A test class: the parent's.
                        }
                    }
                    return type != null ? type : super.loadClass(name, resolve);
                }
            }

            @Override
            public URL getResource(String name) {
                // Resources are looked up child-first too, so the index and nested jars come from
                // this case's folder.
                URL own = findResource(name);
                return own != null ? own : super.getResource(name);
            }
        };
    }

    private static void jar(Path file, String... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            // Arguments come in pairs: an entry name, then its text content.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(UTF_8));
            }
        }
    }

    private static Map<String, String> entries(Path jar) throws IOException {
        Map<String, String> entries = new TreeMap<>();
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                // Each entry's bytes are read as UTF-8 text, so the tests can compare whole maps
                // of entry name to content.
                entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), UTF_8));
            }
        }
        return entries;
    }
}
