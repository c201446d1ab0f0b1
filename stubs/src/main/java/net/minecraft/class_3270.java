// Stand-in for the game's metadata section serializer (intermediary name; not the real game):
// names a section of pack.mcmeta and reads it. Called members only.
package net.minecraft;

import com.google.gson.JsonObject;

public interface class_3270<T> {
    String sectionName();

    T fromJson(JsonObject section);
}
