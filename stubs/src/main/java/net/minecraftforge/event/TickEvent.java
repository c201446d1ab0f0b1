// Stand-in for Forge's tick events (not the real loader): the client tick's end is posted on the
// game bus once per client tick.
package net.minecraftforge.event;

public abstract class TickEvent {
    public abstract static class ClientTickEvent extends TickEvent {
        public static class Post extends ClientTickEvent {
        }
    }
}
