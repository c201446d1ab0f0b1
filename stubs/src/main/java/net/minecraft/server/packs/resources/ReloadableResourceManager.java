// Stand-in for the game's class of this name (not the real game): holds the packs of the last
// resource reload. Called members only, plus the host's part.
package net.minecraft.server.packs.resources;

import java.util.List;

import net.minecraft.server.packs.PackResources;

public class ReloadableResourceManager {
    private List<PackResources> packs = List.of();

    /** Starts a reload over the given packs; the packs of the previous reload are closed. */
    public void createReload(List<PackResources> packs) {
        this.packs.forEach(PackResources::close);
        this.packs = List.copyOf(packs);
    }

    public List<PackResources> listPacks() {
        return packs;
    }
}
