package io.github.dalvalix.geo_example;

import java.util.List;
import java.util.Map;

/**
 * One piece of the game's part of the host (resources, rendering, screens) for one loader. Main
 * looks the pieces up by name: {@code io.github.dalvalix.geo_example.<loader>.<Piece>Part}.
 */
public interface GamePart {
    /** Before the loader starts the mod: what the game has set up by then (registries). */
    default void beforeStart(Host host) {
    }

    /** Forge / NeoForge: after the mod is constructed, before client setup (mod-bus events). */
    default void beforeClientSetup(Host host) {
    }

    /** After the loader has started the mod: the game's first resource reload. */
    default void afterStart(Host host) {
    }

    /** The steps this piece answers, by name. */
    default void registerSteps(Host host, Map<String, Step> steps) {
    }

    interface Step {
        /** How many arguments follow the step's name. */
        int arity();

        void run(Host host, List<String> arguments) throws Exception;

        static Step of(int arity, Body body) {
            return new Step() {
                @Override
                public int arity() {
                    return arity;
                }

                @Override
                public void run(Host host, List<String> arguments) throws Exception {
                    body.run(host, arguments);
                }
            };
        }
    }

    interface Body {
        void run(Host host, List<String> arguments) throws Exception;
    }
}
