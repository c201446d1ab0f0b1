// Stand-in for the game's integrated server class (intermediary name; not the real game): the
// singleplayer server and whether it is open to the LAN. Called members only.
package net.minecraft;

public class class_1132 {
    /** Host side: opened to the LAN. */
    public boolean published;

    public boolean method_3860() {
        return published;
    }
}
