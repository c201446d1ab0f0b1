/*
 * Forge constructs this class for mod id geo_mod, which runs the mod's initialization.
 */
package io.github.dalvalix.geo_mod.platform.forge;

import io.github.dalvalix.geo_mod.GeoMod_forge;

import net.minecraftforge.fml.common.Mod;

@Mod("geo_mod")
public class ForgeEntrypoint {
	public ForgeEntrypoint() {
		GeoMod_forge.onInitialize();
	}
}
