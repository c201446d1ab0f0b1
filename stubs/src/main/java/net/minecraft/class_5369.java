// Stand-in for the game's pack selection model (intermediary name; not the real game): the pack
// screen's two lists, built from the pack repository. Called members only.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class class_5369 {
    private final class_3283 repository;

    public class_5369(class_3283 repository) {
        this.repository = repository;
    }

    /** The selected packs, top pack first. */
    public Stream<class_5371> method_29643() {
        List<class_3288> selected = new ArrayList<>(repository.method_14444());
        Collections.reverse(selected);
        return selected.stream().map(Entry::new);
    }

    /** The offered packs that are not selected. */
    public Stream<class_5371> method_29639() {
        return repository.availablePacks().stream().filter(pack -> !repository.method_14444().contains(pack)).map(Entry::new);
    }

    public interface class_5371 {
        class_2561 method_29650();

        class_5352 method_29652();

        boolean method_29655();
    }

    private record Entry(class_3288 pack) implements class_5371 {
        @Override
        public class_2561 method_29650() {
            return pack.title();
        }

        @Override
        public class_5352 method_29652() {
            return pack.method_29483();
        }

        @Override
        public boolean method_29655() {
            return pack.method_14464();
        }
    }
}
