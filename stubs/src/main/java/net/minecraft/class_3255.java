// Stand-in for the game's base pack resources (intermediary name; not the real game): reads one
// section of a pack.mcmeta stream. Called members only.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class class_3255 implements class_3262 {
    /** The section the serializer names, or null when the file has none. */
    public static <T> T method_14392(class_3270<T> serializer, InputStream stream) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        return root.has(serializer.sectionName()) ? serializer.fromJson(root.getAsJsonObject(serializer.sectionName())) : null;
    }
}
