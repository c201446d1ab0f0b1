/*
 * Calls PackSelectionModelMixin's private static helper geo_mod$withoutRuntimePack by reflection
 * on the stream that method_29643 returns. The repository holds the mod's source plus
 * file/same-title, a pack with the mod's display title. With both picked, the model lists 2 and
 * the helper keeps 1, whose method_29655 returns false.
 */
package io.github.dalvalix.geo_mod.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.github.dalvalix.geo_mod.GeoMod;
import io.github.dalvalix.geo_mod.resource.GeoPackRepositorySource;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_2561;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_5369;
import net.minecraft.class_7699;

import org.junit.jupiter.api.Test;

class PackSelectionModelMixinFabricTest {
    @Test
    void thePackScreenHidesOnlyTheRequiredBuiltInRuntimePack() throws Exception {
        class_2561 title = class_2561.method_43470(GeoMod.MOD_FRIENDLY_NAME);
        class_3283 repository = new class_3283(new GeoPackRepositorySource(), consumer -> consumer.accept(class_3288.method_14456(
                "file/same-title", title, false, name -> null, new class_3288.class_7679(title, 34, class_7699.method_45397()),
                class_3264.field_14188, class_3288.class_3289.field_14280, false, class_5352.field_25348)));
        repository.pick(List.of("file/same-title"));
        // What the mixin's two injections do with the lists the screen's model returns.
        Method hide = PackSelectionModelMixin.class.getDeclaredMethod("geo_mod$withoutRuntimePack", Stream.class);
        // The helper is private, so access must be opened before invoke, and the null receiver
        // works because it is static.
        hide.setAccessible(true);

        List<?> shown = ((Stream<?>) hide.invoke(null, new class_5369(repository).method_29643())).toList();

        // A fresh model is built for the count because the helper already consumed the first
        // stream.
        assertEquals(2, new class_5369(repository).method_29643().count());
        assertEquals(1, shown.size());
        assertFalse(((class_5369.class_5371) shown.get(0)).method_29655());
    }
}
