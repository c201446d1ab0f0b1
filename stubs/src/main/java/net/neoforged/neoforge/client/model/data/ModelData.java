// Stand-in for NeoForge's class of this name (not the real loader): extra data handed to model
// queries (none here). Called members only.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
}
