/*
 * Picks which nested GEO payload to load for a given Minecraft version and copies it out of this
 * bootstrap JAR into temporary files the loader can open. Each of the three prepare methods first
 * reads the embedded multiversion index and keeps the single family whose Maven range contains the
 * version. It then checks the nested JAR paths and the loader manifest, and only after that
 * creates a temp directory. The Forge and legacy NeoForge paths merge the version and shared
 * payloads into one JAR, sharing one set of written entry names. The NeoForge path extracts them
 * as two separate JARs. Every failure surfaces as an IllegalStateException.
 */
package io.github.dalvalix.geo_forgix_bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Selects and stages the GEO version family and shared payload matching
 * the runtime Minecraft version.
 */
final class GeoForgixBootstrapSupport {
    /**
     * Starts with "/" because it is passed unchanged to Class.getResourceAsStream, which treats it
     * as absolute from the classpath root; nested JAR paths have no leading slash and get one
     * added in resource().
     */
    private static final String MULTIVERSION_INDEX =
            "/META-INF/forgix/multiversion.json";
    /**
     * Every nested JAR path taken from the index must begin with this prefix, as checked by
     * validateNestedJarPath.
     */
    private static final String MULTIVERSION_PREFIX =
            "META-INF/forgix/multiversion/";
    private static final String FORGE_MANIFEST = "META-INF/mods.toml";
    private static final String NEOFORGE_MANIFEST = "META-INF/neoforge.mods.toml";
    /**
     * Only the shared payload drops this entry, so a merged JAR keeps the version payload's
     * manifest.
     */
    private static final String JAR_MANIFEST = "META-INF/MANIFEST.MF";

    private GeoForgixBootstrapSupport() {}

    /**
     * Reads "mcVersion" from the loader arguments; a missing key, a non-String value or a blank
     * string all throw instead of returning.
     */
    static String requireMinecraftVersion(Map<String, ?> arguments) {
        Object value = arguments.get("mcVersion");
        if (value instanceof String version && !version.isBlank()) {
            return version;
        }
        throw new IllegalStateException(
                "Forge did not provide a valid mcVersion to GEO's multiversion bootstrap");
    }

    /**
     * Extracts the selected GEO version payload and the optional shared payload
     * nested in this bootstrap JAR into one temporary JAR: version payload
     * first, shared library second.
     */
    static Path prepareVersionJar(String minecraftVersion) {
        // Throws unless exactly one compatibility range matches; sharedJar is null when the index
        // has no "sharedLibrary" property.
        PayloadSelection selection = selectPayload(minecraftVersion);
        String versionJar = selection.versionJar();
        String sharedJar = selection.sharedJar();
        // All checks run before the temp directory exists, so a bad path or a payload for the
        // wrong loader fails without writing anything to disk.
        validateNestedJarPath("version", versionJar);
        validateForgePayload(versionJar);
        if (sharedJar != null) {
            validateNestedJarPath("shared", sharedJar);
        }
        try {
            Path temporaryDirectory = Files.createTempDirectory(
                    "geo-forgix-multiversion-");
            Path outputJar = temporaryDirectory.resolve(
                    "GEO-mc" + minecraftVersion + ".jar");
            // File.deleteOnExit deletes in reverse registration order, so registering the
            // directory first means the JAR is deleted before it and the directory is empty when
            // its turn comes.
            temporaryDirectory.toFile().deleteOnExit();
            outputJar.toFile().deleteOnExit();

            // One set is shared by both copies, so a name present in both the version and the
            // shared JAR, other than the JAR manifest, throws instead of writing a duplicate zip
            // entry.
            Set<String> writtenEntries = new HashSet<>();
            try (ZipOutputStream output = new ZipOutputStream(
                    Files.newOutputStream(outputJar))) {
                // fabric.mod.json and the NeoForge manifest are left out, so the merged JAR
                // carries only the Forge mods.toml of the payload checked above.
                copyNestedJar(versionJar, output, writtenEntries,
                        entryName -> !"fabric.mod.json".equals(entryName)
                                && !NEOFORGE_MANIFEST.equals(entryName));
                if (sharedJar != null) {
                    // Only the shared payload's own JAR manifest is dropped, so the version
                    // payload's stays; any other name already written makes the copy throw.
                    copyNestedJar(sharedJar, output, writtenEntries,
                            entryName -> !JAR_MANIFEST.equals(entryName));
                }
            }
            // Returned only after try-with-resources has closed the ZipOutputStream, which writes
            // the zip central directory; without the close the JAR would be unreadable.
            return outputJar;
        } catch (IOException exception) {
            // Only IOExceptions are wrapped here; duplicate-entry and missing-resource errors are
            // already IllegalStateExceptions and pass through unchanged.
            throw new IllegalStateException(
                    "Failed to prepare GEO's Forge payload for Minecraft "
                            + minecraftVersion,
                    exception);
        }
    }

    /**
     * Builds one JAR from the selected version payload and the optional shared
     * payload, renaming the NeoForge manifest to the legacy Forge name.
     */
    static Path prepareLegacyNeoForgeJar(String minecraftVersion) {
        PayloadSelection selection = selectPayload(minecraftVersion);
        String versionJar = selection.versionJar();
        String sharedJar = selection.sharedJar();
        validateNestedJarPath("version", versionJar);
        // The version payload must hold neoforge.mods.toml, because copyNestedEntryAs below reads
        // that entry and throws if it is absent.
        validateNeoForgePayload(versionJar);
        if (sharedJar != null) {
            validateNestedJarPath("shared", sharedJar);
        }
        try {
            Path temporaryDirectory = Files.createTempDirectory(
                    "geo-neoforge-legacy-multiversion-");
            Path outputJar = temporaryDirectory.resolve(
                    "GEO-mc" + minecraftVersion + ".jar");
            temporaryDirectory.toFile().deleteOnExit();
            outputJar.toFile().deleteOnExit();

            Set<String> writtenEntries = new HashSet<>();
            try (ZipOutputStream output = new ZipOutputStream(
                    Files.newOutputStream(outputJar))) {
                // Any mods.toml already in the version payload is skipped; otherwise its name
                // would be in writtenEntries and the renamed copy below would throw as a
                // duplicate.
                copyNestedJar(versionJar, output, writtenEntries,
                        entryName -> !"fabric.mod.json".equals(entryName)
                                && !FORGE_MANIFEST.equals(entryName));
                // A second pass over the same nested JAR writes neoforge.mods.toml's bytes under
                // the name META-INF/mods.toml, which is the name older NeoForge reads.
                copyNestedEntryAs(versionJar, NEOFORGE_MANIFEST, FORGE_MANIFEST,
                        output, writtenEntries);
                if (sharedJar != null) {
                    // Runs after the rename, so a shared payload that holds its own mods.toml
                    // throws as a duplicate instead of replacing the version manifest.
                    copyNestedJar(sharedJar, output, writtenEntries,
                            entryName -> !JAR_MANIFEST.equals(entryName));
                }
            }
            return outputJar;
        } catch (IOException exception) {
            throw new IllegalStateException(
                    "Failed to prepare GEO's legacy NeoForge payload for Minecraft "
                            + minecraftVersion,
                    exception);
        }
    }

    /**
     * Extracts the selected GEO version payload, keeping its
     * `neoforge.mods.toml`, and the optional shared payload as separate JARs.
     *
     * @return one or two paths: the version payload, then the shared payload if any
     */
    static List<Path> prepareNeoForgePaths(String minecraftVersion) {
        PayloadSelection selection = selectPayload(minecraftVersion);
        validateNestedJarPath("version", selection.versionJar());
        validateNeoForgePayload(selection.versionJar());
        if (selection.sharedJar() != null) {
            validateNestedJarPath("shared", selection.sharedJar());
        }

        // Each payload goes to its own file, so no written-entry set is shared across the two
        // extractions, unlike the merged builds.
        try {
            Path temporaryDirectory = Files.createTempDirectory(
                    "geo-neoforge-multiversion-");
            temporaryDirectory.toFile().deleteOnExit();

            List<Path> paths = new ArrayList<>();
            // The version copy drops fabric.mod.json and mods.toml and keeps neoforge.mods.toml
            // under its own name.
            paths.add(extractFilteredNestedJar(
                    selection.versionJar(),
                    temporaryDirectory.resolve("GEO-mc" + minecraftVersion + ".jar"),
                    entryName -> !"fabric.mod.json".equals(entryName)
                            && !FORGE_MANIFEST.equals(entryName)));
            if (selection.sharedJar() != null) {
                // The shared payload is copied byte for byte with no filtering, so it keeps its
                // JAR manifest and every other entry.
                paths.add(extractNestedJar(
                        selection.sharedJar(),
                        temporaryDirectory.resolve("GEO-shared.jar")));
            }
            // Version payload first, then shared; the copy is immutable.
            return List.copyOf(paths);
        } catch (IOException exception) {
            throw new IllegalStateException(
                    "Failed to prepare GEO's NeoForge payload for Minecraft "
                            + minecraftVersion,
                    exception);
        }
    }

    private static PayloadSelection selectPayload(String minecraftVersion) {
        String indexJson = readTextResource(MULTIVERSION_INDEX);
        // Keys are Maven ranges and values are nested JAR paths; the map keeps index order, so an
        // error lists matching ranges in file order.
        Map<String, String> versions = readStringMap(indexJson, "versions");
        List<Map.Entry<String, String>> matches = new ArrayList<>();
        for (Map.Entry<String, String> entry : versions.entrySet()) {
            if (rangeContains(entry.getKey(), minecraftVersion)) {
                matches.add(entry);
            }
        }
        // Both no match and overlapping ranges fail; for example "1.20.1" against keys
        // "[1.20,1.20.4]" and "[1.20.1,1.21)" matches both, so the message reports "found 2".
        if (matches.size() != 1) {
            throw new IllegalStateException(
                    "Expected exactly one GEO compatibility family for Minecraft "
                            + minecraftVersion + ", found " + matches.size()
                            + ": " + matches.stream().map(Map.Entry::getKey)
                                    .toList());
        }
        return new PayloadSelection(
                matches.get(0).getValue(),
                readOptionalStringProperty(indexJson, "sharedLibrary"));
    }

    /**
     * Checks a numeric Minecraft version against a bounded Maven range, parsing
     * the range shape directly.
     */
    private static boolean rangeContains(String range, String version) {
        // The shortest shape that can pass is five characters, such as "[a,b]". Only [ or ( may
        // open and only ] or ) may close the range.
        if (range.length() < 5
                || (range.charAt(0) != '[' && range.charAt(0) != '(')
                || (range.charAt(range.length() - 1) != ']'
                        && range.charAt(range.length() - 1) != ')')) {
            throw new IllegalStateException(
                    "Invalid GEO Maven compatibility range: " + range);
        }
        int comma = range.indexOf(',');
        // Exactly one comma is allowed, so a bare version or a list such as "[1,2],[3,4]" is
        // rejected here.
        if (comma < 0 || comma != range.lastIndexOf(',')) {
            throw new IllegalStateException(
                    "Invalid GEO Maven compatibility range: " + range);
        }
        String lower = range.substring(1, comma).trim();
        String upper = range.substring(comma + 1, range.length() - 1).trim();
        // Open-ended ranges such as "[1.20,)" pass the shape checks above but are rejected here.
        if (lower.isEmpty() || upper.isEmpty()) {
            throw new IllegalStateException(
                    "GEO compatibility ranges must have both bounds: " + range);
        }
        // Example: range "[1.20,1.21)" with version "1.20.6" gives [1,20,6] vs [1,20] = 1,
        // accepted as inclusive; against [1,21] it gives -1, accepted as exclusive, so it matches.
        // Version "1.21" gives 0 against the upper bound, and ")" rejects 0.
        int lowerComparison = compareVersions(version, lower);
        int upperComparison = compareVersions(version, upper);
        boolean lowerMatches = range.charAt(0) == '['
                ? lowerComparison >= 0
                : lowerComparison > 0;
        boolean upperMatches = range.charAt(range.length() - 1) == ']'
                ? upperComparison <= 0
                : upperComparison < 0;
        return lowerMatches && upperMatches;
    }

    /**
     * Missing trailing components count as 0, so "1.20" and "1.20.0" compare equal; the first
     * differing component decides the sign.
     */
    private static int compareVersions(String left, String right) {
        int[] leftParts = numericVersion(left);
        int[] rightParts = numericVersion(right);
        int length = Math.max(leftParts.length, rightParts.length);
        for (int index = 0; index < length; index++) {
            int comparison = Integer.compare(
                    index < leftParts.length ? leftParts[index] : 0,
                    index < rightParts.length ? rightParts[index] : 0);
            if (comparison != 0) {
                return comparison;
            }
        }
        return 0;
    }

    private static int[] numericVersion(String version) {
        // The -1 limit keeps trailing empty strings, so "1.20." yields an empty last component and
        // is rejected, as are "" and "1..2".
        String[] components = version.split("\\.", -1);
        int[] result = new int[components.length];
        for (int index = 0; index < components.length; index++) {
            if (components[index].isEmpty()) {
                throw new IllegalStateException(
                        "Invalid Minecraft version in GEO compatibility index: " + version);
            }
            try {
                // A component outside the int range also raises NumberFormatException and is
                // reported as non-numeric.
                result[index] = Integer.parseInt(components[index]);
            } catch (NumberFormatException exception) {
                throw new IllegalStateException(
                        "Non-numeric Minecraft version in GEO compatibility index: "
                                + version,
                        exception);
            }
        }
        return result;
    }

    private static void validateForgePayload(String resourcePath) {
        validatePayloadManifest(resourcePath, FORGE_MANIFEST, "Forge");
    }

    private static void validateNeoForgePayload(String resourcePath) {
        validatePayloadManifest(resourcePath, NEOFORGE_MANIFEST, "NeoForge");
    }

    /**
     * Only entry names are checked, and the scan stops at the first exact match; reaching the end
     * of the nested JAR without a match throws below.
     */
    private static void validatePayloadManifest(
            String resourcePath,
            String manifest,
            String loader) {
        try (InputStream resource = resource(resourcePath);
                ZipInputStream input = new ZipInputStream(resource)) {
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                if (manifest.equals(entry.getName())) {
                    return;
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException(
                    "Failed to inspect GEO nested payload " + resourcePath,
                    exception);
        }
        throw new IllegalStateException(
                "Selected GEO nested payload is not a " + loader + " payload: "
                        + resourcePath);
    }

    /**
     * Files.copy without options throws FileAlreadyExistsException if the target exists; callers
     * pass a name inside a freshly created temp directory.
     */
    private static Path extractNestedJar(String resourcePath, Path outputPath)
            throws IOException {
        try (InputStream input = resource(resourcePath)) {
            Files.copy(input, outputPath);
        }
        // Registered after its directory, so on exit this file is deleted first and the directory
        // can then be removed.
        outputPath.toFile().deleteOnExit();
        return outputPath;
    }

    private static Path extractFilteredNestedJar(
            String resourcePath,
            Path outputPath,
            Predicate<String> includeEntry) throws IOException {
        try (ZipOutputStream output = new ZipOutputStream(
                Files.newOutputStream(outputPath))) {
            // A fresh name set is enough here, because only one source JAR is written into this
            // output.
            copyNestedJar(resourcePath, output, new HashSet<>(), includeEntry);
        }
        outputPath.toFile().deleteOnExit();
        return outputPath;
    }

    private static String readTextResource(String resourcePath) {
        try (InputStream input =
                GeoForgixBootstrapSupport.class.getResourceAsStream(resourcePath)) {
            // Throwing while input is null is fine, since try-with-resources does not call close
            // on a null resource.
            if (input == null) {
                throw new IllegalStateException(
                        "Missing Forgix multiversion resource: " + resourcePath);
            }
            // The whole index is decoded as UTF-8 into one string for the hand-written JSON reader
            // below.
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new IllegalStateException(
                    "Failed to read Forgix multiversion resource: " + resourcePath,
                    exception);
        }
    }

    private static void copyNestedJar(
            String resourcePath,
            ZipOutputStream output,
            Set<String> writtenEntries,
            Predicate<String> includeEntry) throws IOException {
        try (InputStream resource = resource(resourcePath);
                ZipInputStream input = new ZipInputStream(resource)) {
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                String entryName = entry.getName();
                // Directory entries are never written, so the output holds only file entries,
                // whose parent paths are implied by their names.
                if (entry.isDirectory() || !includeEntry.test(entryName)) {
                    input.closeEntry();
                    continue;
                }
                // Set.add returns false for a name already written by an earlier copy into the
                // same output, so the copy throws instead of writing a second entry with that
                // name.
                if (!writtenEntries.add(entryName)) {
                    throw new IllegalStateException(
                            "Duplicate entry while preparing GEO Forge multiversion payload: "
                                    + entryName);
                }
                // Only the name comes from the source entry; the new ZipEntry leaves every other
                // field for ZipOutputStream to fill in.
                output.putNextEntry(new ZipEntry(entryName));
                // ZipInputStream reads only up to the end of the current entry, so transferTo
                // copies exactly that entry's data.
                input.transferTo(output);
                output.closeEntry();
                input.closeEntry();
            }
        }
    }

    private static void copyNestedEntryAs(
            String resourcePath,
            String sourceEntryName,
            String targetEntryName,
            ZipOutputStream output,
            Set<String> writtenEntries) throws IOException {
        // The target name is reserved before reading, so a name already written, or any later copy
        // of it, fails as a duplicate.
        if (!writtenEntries.add(targetEntryName)) {
            throw new IllegalStateException(
                    "Duplicate entry while preparing GEO NeoForge multiversion payload: "
                            + targetEntryName);
        }
        try (InputStream resource = resource(resourcePath);
                ZipInputStream input = new ZipInputStream(resource)) {
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                // Only the first entry with the exact source name is copied. If the whole JAR is
                // scanned without a match, the method throws after the stream closes.
                if (sourceEntryName.equals(entry.getName())) {
                    output.putNextEntry(new ZipEntry(targetEntryName));
                    input.transferTo(output);
                    output.closeEntry();
                    input.closeEntry();
                    return;
                }
                input.closeEntry();
            }
        }
        throw new IllegalStateException(
                "Selected GEO nested payload is missing expected NeoForge manifest: "
                        + resourcePath);
    }

    /**
     * Adds the leading "/" for an absolute classpath lookup; the caller owns the returned stream
     * and must close it.
     */
    private static InputStream resource(String resourcePath) {
        InputStream resource = GeoForgixBootstrapSupport.class
                .getResourceAsStream("/" + resourcePath);
        if (resource == null) {
            throw new IllegalStateException(
                    "Missing Forgix nested JAR: " + resourcePath);
        }
        return resource;
    }

    private static void validateNestedJarPath(String label, String resourcePath) {
        // Example: "META-INF/forgix/multiversion/geo-1.20.jar" passes, while
        // "META-INF/forgix/multiversion/../x.jar", a path using backslashes or one not ending in
        // ".jar" throws.
        if (!resourcePath.startsWith(MULTIVERSION_PREFIX)
                || !resourcePath.endsWith(".jar")
                || resourcePath.contains("..")
                || resourcePath.indexOf('\\') >= 0) {
            throw new IllegalStateException(
                    "Invalid Forgix " + label + " JAR path: " + resourcePath);
        }
    }

    /**
     * Minimal JSON reader for the small, generated `multiversion.json` shape:
     * reads a single object of string keys to string values.
     */
    private static Map<String, String> readStringMap(String json, String key) {
        // The value is found by the first textual occurrence of the quoted key followed by a
        // colon. Every value must be a JSON string, because parseString throws on numbers, objects
        // or literals.
        int cursor = findPropertyValue(json, key);
        cursor = skipWhitespace(json, cursor);
        if (cursor >= json.length() || json.charAt(cursor) != '{') {
            throw new IllegalStateException(
                    "Expected JSON object for Forgix property '" + key + "'");
        }
        cursor++;
        Map<String, String> result = new LinkedHashMap<>();
        while (true) {
            cursor = skipWhitespace(json, cursor);
            // An empty object returns an empty map, which makes selectPayload report zero matches.
            if (cursor < json.length() && json.charAt(cursor) == '}') {
                return result;
            }
            ParsedString parsedKey = parseString(json, cursor);
            cursor = skipWhitespace(json, parsedKey.nextIndex());
            if (cursor >= json.length() || json.charAt(cursor) != ':') {
                throw new IllegalStateException(
                        "Malformed Forgix JSON object for property '" + key + "'");
            }
            cursor = skipWhitespace(json, cursor + 1);
            ParsedString parsedValue = parseString(json, cursor);
            // put returns the earlier value for a repeated key, so duplicate ranges throw instead
            // of the last one silently winning.
            if (result.put(parsedKey.value(), parsedValue.value()) != null) {
                throw new IllegalStateException(
                        "Duplicate Forgix multiversion key: " + parsedKey.value());
            }
            cursor = skipWhitespace(json, parsedValue.nextIndex());
            // After a comma the loop restarts and first checks for "}", so a trailing comma before
            // the closing brace is accepted.
            if (cursor < json.length() && json.charAt(cursor) == ',') {
                cursor++;
                continue;
            }
            if (cursor < json.length() && json.charAt(cursor) == '}') {
                return result;
            }
            throw new IllegalStateException(
                    "Malformed Forgix JSON object for property '" + key + "'");
        }
    }

    /**
     * Returns null only when the quoted key text is absent; if present, its value must be a JSON
     * string or parseString throws.
     */
    private static String readOptionalStringProperty(String json, String key) {
        String token = "\"" + key + "\"";
        int keyStart = json.indexOf(token);
        if (keyStart < 0) {
            return null;
        }
        int valueStart = findPropertyValue(json, key);
        return parseString(json, skipWhitespace(json, valueStart)).value();
    }

    private static int findPropertyValue(String json, String key) {
        String token = "\"" + key + "\"";
        int keyStart = json.indexOf(token);
        if (keyStart < 0) {
            throw new IllegalStateException(
                    "Missing Forgix JSON property '" + key + "'");
        }
        // The returned index is just past the first colon after the key token; callers skip any
        // whitespace that follows.
        int colon = json.indexOf(':', keyStart + token.length());
        if (colon < 0) {
            throw new IllegalStateException(
                    "Malformed Forgix JSON property '" + key + "'");
        }
        return colon + 1;
    }

    /**
     * Returns value.length() when only whitespace remains, so every caller checks bounds before
     * reading a character.
     */
    private static int skipWhitespace(String value, int index) {
        while (index < value.length() && Character.isWhitespace(value.charAt(index))) {
            index++;
        }
        return index;
    }

    /**
     * Returns the decoded text and the index just past the closing quote; for input "a\nb" with a
     * two-character escape, the value holds a real newline.
     */
    private static ParsedString parseString(String json, int openingQuote) {
        if (openingQuote >= json.length() || json.charAt(openingQuote) != '"') {
            throw new IllegalStateException(
                    "Expected JSON string in Forgix multiversion index");
        }
        StringBuilder value = new StringBuilder();
        for (int index = openingQuote + 1; index < json.length(); index++) {
            char current = json.charAt(index);
            if (current == '"') {
                return new ParsedString(value.toString(), index + 1);
            }
            if (current != '\\') {
                value.append(current);
                continue;
            }
            index++;
            // A backslash as the last character leaves the loop and is reported as an unterminated
            // string.
            if (index >= json.length()) {
                break;
            }
            char escaped = json.charAt(index);
            switch (escaped) {
                case '"', '\\', '/' -> value.append(escaped);
                case 'b' -> value.append('\b');
                case 'f' -> value.append('\f');
                case 'n' -> value.append('\n');
                case 'r' -> value.append('\r');
                case 't' -> value.append('\t');
                case 'u' -> {
                    // index points at 'u', so the four hex digits sit at index+1 through index+4,
                    // and index+4 must be within the string.
                    if (index + 4 >= json.length()) {
                        throw new IllegalStateException(
                                "Incomplete Unicode escape in Forgix multiversion JSON");
                    }
                    int codePoint = 0;
                    for (int digit = 0; digit < 4; digit++) {
                        index++;
                        int hex = Character.digit(json.charAt(index), 16);
                        if (hex < 0) {
                            throw new IllegalStateException(
                                    "Invalid Unicode escape in Forgix multiversion JSON");
                        }
                        codePoint = (codePoint << 4) | hex;
                    }
                    value.append((char) codePoint);
                }
                default -> throw new IllegalStateException(
                        "Invalid escape in Forgix multiversion JSON: \\" + escaped);
            }
        }
        throw new IllegalStateException(
                "Unterminated string in Forgix multiversion JSON");
    }

    private record ParsedString(String value, int nextIndex) {}

    private record PayloadSelection(String versionJar, String sharedJar) {}
}
