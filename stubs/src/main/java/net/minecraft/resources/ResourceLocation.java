// Stand-in for the game's class of this name (not the real game): a "namespace:path" id as the
// game's releases before the rename to Identifier name it. Called members only.
package net.minecraft.resources;

import java.util.Objects;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!Identifier.isValidNamespace(namespace) || !Identifier.isValidPath(path)) {
            throw new IllegalArgumentException("Invalid id: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    /** "ns:path" (no colon: the minecraft namespace), or null when either part has a bad character. */
    public static ResourceLocation tryParse(String text) {
        Identifier id = Identifier.tryParse(text);
        return id == null ? null : new ResourceLocation(id.getNamespace(), id.getPath());
    }

    /** SRG name of {@link #tryParse}. */
    public static ResourceLocation m_135820_(String text) {
        return tryParse(text);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && namespace.equals(location.namespace) && path.equals(location.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
