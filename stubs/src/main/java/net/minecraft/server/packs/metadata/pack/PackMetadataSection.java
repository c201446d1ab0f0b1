// Stand-in for the game's record of this name (not the real game): the "pack" section of
// pack.mcmeta (description and pack format).
package net.minecraft.server.packs.metadata.pack;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.metadata.MetadataSectionType;

public record PackMetadataSection(Component description, int packFormat) {
    public static final MetadataSectionType<PackMetadataSection> TYPE = new MetadataSectionType<>("pack",
            json -> new PackMetadataSection(Component.literal(json.has("description") ? json.get("description").getAsString() : ""),
                    json.get("pack_format").getAsInt()));
}
