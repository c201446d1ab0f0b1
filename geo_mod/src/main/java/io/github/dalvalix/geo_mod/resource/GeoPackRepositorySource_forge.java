/*
 * Mirrors GeoPackRepositorySource with named Minecraft types. On each scan it hands one Pack to
 * the consumer, placed at Pack.Position.TOP with PackType.CLIENT_RESOURCES. Its PackResources are
 * requested from GeoPackService_forge only through the lambda, and a null result stops the load
 * with an exception.
 */
package io.github.dalvalix.geo_mod.resource;

import java.util.function.Consumer;

import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.flag.FeatureFlagSet;

/**
 * Registers the hidden, required runtime pack at the top of Minecraft's client pack repository.
 */
public final class GeoPackRepositorySource_forge implements RepositorySource {

	public static final String REPOSITORY_PACK_ID = "geo_mod-runtime";

	@Override
	public void m_7686_(final Consumer<Pack> consumer) {
		final int packFormat = PackType.CLIENT_RESOURCES.m_143756_(SharedConstants.m_183709_());
		final Pack.Info info = new Pack.Info(
				Component.m_237113_(
						"Dynamically filtered resources from Glowing Emissive Ores Definitive Edition"),
				packFormat,
				FeatureFlagSet.m_246902_()
		);
		final Pack pack = Pack.m_245512_(
				GeoPackRepositorySource_forge.REPOSITORY_PACK_ID,
				Component.m_237113_("Glowing Emissive Ores Definitive Edition"),
				true,
				name -> createRequiredPackForReload(),
				info,
				PackType.CLIENT_RESOURCES,
				Pack.Position.TOP,
				true,
				PackSource.f_10528_
		);

		consumer.accept(pack);
	}

	private static PackResources createRequiredPackForReload() {
		final PackResources pack = GeoPackService_forge.createPackForReload();
		// Throwing here propagates to whatever code opened the pack, so a missing runtime pack
		// surfaces as a failure rather than an empty pack.
		if (pack == null) {
			throw new IllegalStateException("GEO could not create its required runtime resource pack.");
		}
		return pack;
	}
}
