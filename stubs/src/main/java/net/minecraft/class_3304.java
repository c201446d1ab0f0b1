// Stand-in for the game's reloadable resource manager (intermediary name; not the real game): the
// packs of the last reload, bottom pack first, and the resources they serve. Called members only.
package net.minecraft;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class class_3304 {
    private List<class_3262> packs = List.of();

    /** A reload: the previous packs are closed and the given ones serve from now on. */
    public class_3304 method_18232(List<class_3262> packs) {
        this.packs.forEach(class_3262::close);
        this.packs = List.copyOf(packs);
        return this;
    }

    public List<class_3262> packs() {
        return packs;
    }

    /** The resource from every pack that holds it, bottom pack first (e.g. atlas definitions). */
    public List<class_7367<InputStream>> resourceStack(class_2960 location) {
        List<class_7367<InputStream>> stack = new ArrayList<>();
        for (class_3262 pack : packs) {
            class_7367<InputStream> resource = pack.method_14405(class_3264.field_14188, location);
            if (resource != null) {
                stack.add(resource);
            }
        }
        return stack;
    }
}
