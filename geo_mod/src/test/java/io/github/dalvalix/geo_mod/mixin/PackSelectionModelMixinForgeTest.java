/*
 * Calls the Forge mixin's private static helper on the pack model's selected stream. Besides
 * GeoPackRepositorySource_forge, a second source adds a built-in pack with id same-title, the
 * mod's display title and a PackSelectionConfig of (true, TOP, true), so title alone cannot tell
 * the two apart. Only the pack whose id differs from the registered one may survive.
 */
package io.github.dalvalix.geo_mod.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.dalvalix.geo_mod.GeoMod_forge;
import io.github.dalvalix.geo_mod.resource.GeoPackRepositorySource_forge;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.gui.screens.packs.PackSelectionModel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

import org.junit.jupiter.api.Test;

/** Forge hides the runtime pack by the id its repository source registers, not by its title. */
class PackSelectionModelMixinForgeTest {
    @Test
    void thePackScreenHidesTheRegisteredRuntimePackButNotAnotherPackWithItsTitle() throws Exception {
        Component title = Component.literal(GeoMod_forge.MOD_FRIENDLY_NAME);
        PackRepository repository = new PackRepository();
        repository.addSource(new GeoPackRepositorySource_forge());
        repository.addSource(new RepositorySource() {
            @Override
            public void loadPacks(Consumer<Pack> consumer) {
                consumer.accept(new Pack(new PackLocationInfo("same-title", title, PackSource.BUILT_IN, Optional.empty()),
                        null, new Pack.Metadata(title, 15), new PackSelectionConfig(true, Pack.Position.TOP, true)));
            }
        });
        // Both sources are read here, before any model is built.
        repository.reload();
        // What the mixin's two injections do with the lists the screen's model returns.
        Method hide = PackSelectionModelMixin_forge.class.getDeclaredMethod("geo_mod$withoutRuntimePack", Stream.class);
        hide.setAccessible(true);

        // Invoked with a null receiver since the helper is static, and toList() drains the stream.
        List<?> shown = ((Stream<?>) hide.invoke(null, new PackSelectionModel(repository).getSelected())).toList();

        // A second model supplies the count since a stream can be read only once, and both packs
        // are selected.
        assertEquals(2, new PackSelectionModel(repository).getSelected().count());
        // Entries are compared by getId(), so the survivor is the second source's pack.
        assertEquals(List.of("same-title"), shown.stream().map(entry -> ((PackSelectionModel.Entry) entry).getId()).toList());
    }
}
