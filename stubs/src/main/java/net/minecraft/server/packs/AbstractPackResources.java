// Stand-in for the game's class of this name (not the real game): its pack.mcmeta section reader.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.metadata.MetadataSectionType;

public abstract class AbstractPackResources {
    private AbstractPackResources() {
    }

    /** The named section of the pack.mcmeta in the stream, or null when it has none. */
    public static <T> T getMetadataFromStream(MetadataSectionSerializer<T> serializer, InputStream stream) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        String name = serializer.getMetadataSectionName();
        return root.has(name) ? serializer.fromJson(root.getAsJsonObject(name)) : null;
    }

    public static <T> T getMetadataFromStream(MetadataSectionType<T> type, InputStream stream, PackLocationInfo location) {
        return getMetadataFromStream(type, stream);
    }
}
