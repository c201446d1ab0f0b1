// Stand-in for the game's interface of this name (not the real game): reads one section of a
// pack.mcmeta file.
package net.minecraft.server.packs.metadata;

import com.google.gson.JsonObject;

public interface MetadataSectionSerializer<T> {
    String getMetadataSectionName();

    T fromJson(JsonObject json);
}
