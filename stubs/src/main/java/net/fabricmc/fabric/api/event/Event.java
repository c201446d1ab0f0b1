// Stand-in for Fabric API's event type of this name (not the real API): keeps the registered
// listeners in order so the host can run them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Host side. */
    public List<T> listeners() {
        return List.copyOf(listeners);
    }
}
