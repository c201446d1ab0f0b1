// Stand-in for the game's interface of this name (not the real game): offers packs to a pack
// repository on each reload. A source implements its release's name; the other one forwards.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

public interface RepositorySource {
    default void loadPacks(Consumer<Pack> onLoad) {
        m_7686_(onLoad);
    }

    /** SRG name of loadPacks. */
    default void m_7686_(Consumer<Pack> onLoad) {
        loadPacks(onLoad);
    }
}
