// Stand-in for NeoForge's client tick events (not the real loader): the tick's end is posted on
// the game bus once per client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {
    }
}
