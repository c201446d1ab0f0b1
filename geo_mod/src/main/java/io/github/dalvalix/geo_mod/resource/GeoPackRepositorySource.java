/*
 * Offers the repository one client-resources pack each time it scans its sources. Metadata is
 * built from the running game version's pack format, then a pack with id geo_mod-runtime is
 * created whose contents come from GeoPackService through a factory lambda. Contents are therefore
 * requested when the pack is opened, not when it is registered.
 */
package io.github.dalvalix.geo_mod.resource;

import java.util.function.Consumer;

import net.minecraft.class_155;
import net.minecraft.class_2561;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_7699;

/**
 * Registers the hidden runtime pack at the top of Minecraft's client resource pack repository.
 */
public final class GeoPackRepositorySource implements class_3285 {

	public static final String REPOSITORY_PACK_ID = "geo_mod-runtime";

	@Override
	public void method_14453(final Consumer<class_3288> consumer) {
		// The format comes from the current game version, so the metadata tracks the running
		// client's resource format instead of a fixed number.
		final int packFormat = class_3264.field_14188.method_31438(class_155.method_16673());
		final class_3288.class_7679 info = new class_3288.class_7679(
				class_2561.method_43470(
						"Dynamically filtered resources from Glowing Emissive Ores Definitive Edition"),
				packFormat,
				class_7699.method_45397()
		);
		final class_3288 pack = class_3288.method_14456(
				GeoPackRepositorySource.REPOSITORY_PACK_ID,
				class_2561.method_43470("Glowing Emissive Ores Definitive Edition"),
				true,
				name -> createRequiredPackForReload(),
				info,
				class_3264.field_14188,
				class_3288.class_3289.field_14280,
				true,
				class_5352.field_25348
		);

		consumer.accept(pack);
	}

	/**
	 * A null from the service becomes an IllegalStateException, so opening the pack fails at once
	 * instead of yielding nothing.
	 */
	private static class_3262 createRequiredPackForReload() {
		final class_3262 pack = GeoPackService.createPackForReload();
		if (pack == null) {
			throw new IllegalStateException("GEO could not create its required runtime resource pack.");
		}
		return pack;
	}
}
