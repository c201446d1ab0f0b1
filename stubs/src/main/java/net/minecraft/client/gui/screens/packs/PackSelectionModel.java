// Stand-in for the game's class of this name (not the real game): the pack selection screen's
// model; its entries are the repository's packs listed as selected or unselected (the mixins
// filter both lists). Called members only (with the SRG names the Forge code calls).
package net.minecraft.client.gui.screens.packs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;

public class PackSelectionModel {
    private final PackRepository repository;

    public PackSelectionModel(PackRepository repository) {
        this.repository = repository;
    }

    /** The selected packs as the screen lists them, top pack first. */
    public Stream<Entry> getSelected() {
        List<Pack> selected = new ArrayList<>(repository.getSelectedPacks());
        Collections.reverse(selected);
        return selected.stream().map(PackEntry::new);
    }

    public Stream<Entry> getUnselected() {
        return repository.getAvailablePacks().stream().filter(pack -> !repository.getSelectedPacks().contains(pack))
                .map(PackEntry::new);
    }

    private record PackEntry(Pack pack) implements Entry {
        @Override
        public String getId() {
            return pack.getId();
        }

        @Override
        public Component getTitle() {
            return pack.getTitle();
        }

        @Override
        public PackSource getPackSource() {
            return pack.getPackSource();
        }

        @Override
        public boolean isRequired() {
            return pack.isRequired();
        }
    }

    public interface Entry {
        String getId();

        Component getTitle();

        PackSource getPackSource();

        boolean isRequired();

        /** SRG names of isRequired, getPackSource and getId. */
        default boolean m_7844_() {
            return isRequired();
        }

        default PackSource m_7485_() {
            return getPackSource();
        }

        default String m_264249_() {
            return getId();
        }
    }
}
