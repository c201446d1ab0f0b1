// Stand-in for the game's record of this name (not the real game): the newer releases' reader of
// one pack.mcmeta section, by name.
package net.minecraft.server.packs.metadata;

import java.util.function.Function;

import com.google.gson.JsonObject;

public record MetadataSectionType<T>(String name, Function<JsonObject, T> decoder) implements MetadataSectionSerializer<T> {
    @Override
    public String getMetadataSectionName() {
        return name;
    }

    @Override
    public T fromJson(JsonObject json) {
        return decoder.apply(json);
    }
}
