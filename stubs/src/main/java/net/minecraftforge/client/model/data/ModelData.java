// Stand-in for Forge's class of this name (not the real loader): extra data handed to model
// queries; nothing here reads any. Called members only.
package net.minecraftforge.client.model.data;

public final class ModelData {
}
