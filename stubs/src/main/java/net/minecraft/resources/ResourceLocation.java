// Stand-in for the game's class of this name (not the real game): a "namespace:path" id as the
// game's releases before the rename to Identifier name it, here one kind of Identifier so that
// code written against either name meets. Called members only.
package net.minecraft.resources;

public final class ResourceLocation extends Identifier {
    private ResourceLocation(String namespace, String path) {
        super(namespace, path);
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
}
