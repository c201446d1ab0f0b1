// Stand-in for the game's texture atlas (intermediary name; not the real game): sprites stitched
// in a grid of equal cells, each with its UV bounds. The host stitches it on a resource reload
// from the "single" and "directory" sources of the atlas definition (assets/<ns>/atlases/<name>.json)
// that every pack serves, bottom pack first; an id it does not hold answers the missing sprite.
// Called members only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_1059 {
    public static final class_2960 field_5275 = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");
    private static final class_2960 MISSING = class_2960.method_60655("minecraft", "missingno");

    private final class_2960 id;
    private Map<class_2960, class_1058> sprites = Map.of();

    public class_1059(class_2960 id) {
        this.id = id;
        stitch(Set.of());
    }

    /** Host side: the reload's stitch, with any sprites the host adds beside the packs' sources. */
    public void stitch(class_3304 resources, Collection<class_2960> extraSprites) {
        Set<class_2960> ids = new LinkedHashSet<>(extraSprites);
        String path = id.method_12832();
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".png".length());
        for (class_7367<InputStream> definition : resources.resourceStack(class_2960.method_60655(id.method_12836(), "atlases/" + name + ".json"))) {
            try (Reader reader = new InputStreamReader(definition.get(), StandardCharsets.UTF_8)) {
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("sources")) {
                    JsonObject source = element.getAsJsonObject();
                    String type = source.get("type").getAsString();
                    if (type.equals("single")) {
                        ids.add(class_2960.method_12829(source.get("resource").getAsString()));
                    } else if (type.equals("directory")) {
                        String folder = "textures/" + source.get("source").getAsString() + "/";
                        for (class_3262 pack : resources.packs()) {
                            for (String namespace : pack.method_14406(class_3264.field_14188)) {
                                pack.method_14408(class_3264.field_14188, namespace, folder, (location, resource) -> {
                                    String file = location.method_12832();
                                    if (file.endsWith(".png")) {
                                        ids.add(class_2960.method_60655(namespace, source.get("prefix").getAsString()
                                                + file.substring(folder.length(), file.length() - ".png".length())));
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        stitch(ids);
    }

    private void stitch(Set<class_2960> ids) {
        Set<class_2960> all = new LinkedHashSet<>();
        all.add(MISSING);
        all.addAll(ids);
        int side = (int) Math.ceil(Math.sqrt(all.size()));
        Map<class_2960, class_1058> stitched = new LinkedHashMap<>();
        int index = 0;
        for (class_2960 sprite : all) {
            int column = index % side;
            int row = index++ / side;
            stitched.put(sprite, new class_1058(sprite, (float) column / side, (float) row / side,
                    (float) (column + 1) / side, (float) (row + 1) / side));
        }
        sprites = stitched;
    }

    /** Host side: the sprite under the id, or the missing sprite. */
    public class_1058 sprite(class_2960 sprite) {
        class_1058 found = sprites.get(sprite);
        return found != null ? found : sprites.get(MISSING);
    }

    /** Host side: the sprite whose bounds hold this atlas UV, or null. */
    public class_1058 spriteAt(float u, float v) {
        for (class_1058 sprite : sprites.values()) {
            if (u > sprite.method_4594() && u < sprite.method_4577() && v > sprite.method_4593() && v < sprite.method_4575()) {
                return sprite;
            }
        }
        return null;
    }
}
