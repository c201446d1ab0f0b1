// Stand-in for the game's item stack render state (intermediary name; not the real game): its
// layers, which the mod reads through accessor mixins. Called members only.
package net.minecraft;

public class class_10444 {
    /** One layer of the render state. */
    public static class class_10446 {
    }
}
