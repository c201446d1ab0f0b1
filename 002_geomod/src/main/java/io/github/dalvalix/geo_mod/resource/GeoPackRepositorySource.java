/*
 * Adds one pack to the pack repository and takes care that its contents are never null.
 * method_14453 builds the id, title and metadata up front and hands the finished entry to the
 * consumer. The pack's contents come from GeoPackService only when the factory passed as a method
 * reference is called. If that service yields null, the factory throws instead of passing null on.
 */
package io.github.dalvalix.geo_mod.resource;

import java.util.function.Consumer;

import net.minecraft.class_155;
import net.minecraft.class_2561;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3272;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_5352;

/** Registers GEO's non-filesystem repository pack. */
public final class GeoPackRepositorySource implements class_3285 {
    /**
     * Fixed id for this pack. The Forge source registers under the same string.
     */
    public static final String REPOSITORY_PACK_ID = "geo_mod-runtime";

    @Override
    public void method_14453(Consumer<class_3288> consumer, class_3288.class_5351 constructor) {
        // The pack format is worked out on every call rather than cached, so each registration
        // gets a fresh value.
        int packFormat = class_3264.field_14188.method_31438(class_155.method_16673());
        class_2561 title = literal("Glowing Emissive Ores Definitive Edition");
        class_3272 metadata = new class_3272(
            literal("Dynamically filtered resources from Glowing Emissive Ores Definitive Edition"),
            packFormat
        );
        class_3288 pack = constructor.create(
            REPOSITORY_PACK_ID,
            title,
            true,
            GeoPackRepositorySource::createRequiredPackForReload,
            metadata,
            class_3288.class_3289.field_14280,
            class_5352.field_25348
        );
        consumer.accept(pack);
    }

    /**
     * This runs only when the repository asks for the pack's contents, never inside method_14453,
     * so a failure shows up then and not at registration.
     */
    private static class_3262 createRequiredPackForReload() {
        class_3262 pack = GeoPackService.createPackForReload();
        if (pack == null) {
            throw new IllegalStateException("GEO could not create its required runtime resource pack.");
        }
        return pack;
    }

    private static class_2561 literal(String text) {
        return class_2561.method_43470(text);
    }
}
