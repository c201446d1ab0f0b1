// Stand-in for the game's pack repository (intermediary name; not the real game): its sources, the
// packs they offered at the last scan and the selected ones (required packs and those the player
// picked). Called members only.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_3283 {
    private final Set<class_3285> field_14227;
    private final Map<String, class_3288> available = new LinkedHashMap<>();
    private final Set<String> picked = new LinkedHashSet<>();
    private List<class_3288> selected = List.of();

    public class_3283(class_3285... sources) {
        this.field_14227 = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(sources)));
    }

    /** Scans every source again; the selection keeps the picked packs still offered plus the required ones. */
    public void method_14445() {
        available.clear();
        for (class_3285 source : field_14227) {
            source.method_14453(pack -> available.putIfAbsent(pack.method_14463(), pack));
        }
        List<class_3288> packs = new ArrayList<>();
        for (class_3288 pack : available.values()) {
            if (pack.method_14464() || picked.contains(pack.method_14463())) {
                packs.add(pack);
            }
        }
        selected = List.copyOf(packs);
    }

    /** Host side: the packs the player picked on the pack screen, by id. */
    public void pick(Collection<String> ids) {
        picked.clear();
        picked.addAll(ids);
        method_14445();
    }

    public Collection<class_3288> method_14444() {
        return selected;
    }

    public Collection<class_3288> availablePacks() {
        return Collections.unmodifiableCollection(available.values());
    }
}
