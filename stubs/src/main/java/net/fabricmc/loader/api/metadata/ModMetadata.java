// Stand-in for Fabric Loader's type of this name (not the real loader): a mod's id and the ids it
// provides, as read from its fabric.mod.json by the host.
package net.fabricmc.loader.api.metadata;

import java.util.Collection;
import java.util.List;

public final class ModMetadata {
    private final String id;
    private final List<String> provides;

    public ModMetadata(String id, List<String> provides) {
        this.id = id;
        this.provides = List.copyOf(provides);
    }

    public String getId() {
        return id;
    }

    public Collection<String> getProvides() {
        return provides;
    }
}
