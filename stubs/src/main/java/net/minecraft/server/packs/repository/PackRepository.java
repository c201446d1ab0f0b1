// Stand-in for the game's class of this name (not the real game): the packs its sources offer and
// the ones selected for loading. Called members only, plus the host's part.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackResources;

public class PackRepository {
    private final List<RepositorySource> sources = new ArrayList<>();
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<Pack> selected = new ArrayList<>();

    /** Host side: a source joins the repository (the loaders' pack finder event adds them so). */
    public void addSource(RepositorySource source) {
        sources.add(source);
    }

    /** Host side: a new game launch starts with no sources and no packs. */
    public void clear() {
        sources.clear();
        available.clear();
        selected.clear();
    }

    /**
     * Asks every source for its packs again and selects the required ones, bottom-pinned packs
     * first and top-pinned packs last (the last pack wins where packs serve the same file).
     */
    public void reload() {
        available.clear();
        for (RepositorySource source : sources) {
            source.loadPacks(pack -> available.put(pack.getId(), pack));
        }
        selected.clear();
        available.values().stream().filter(Pack::isRequired)
                .sorted(Comparator.comparingInt(pack -> pack.getDefaultPosition() == Pack.Position.BOTTOM ? 0 : 1))
                .forEach(selected::add);
    }

    public Collection<Pack> getAvailablePacks() {
        return List.copyOf(available.values());
    }

    public Collection<Pack> getSelectedPacks() {
        return List.copyOf(selected);
    }

    /** SRG name of getSelectedPacks. */
    public Collection<Pack> m_10524_() {
        return getSelectedPacks();
    }

    public List<PackResources> openAllSelected() {
        return selected.stream().map(Pack::open).toList();
    }
}
