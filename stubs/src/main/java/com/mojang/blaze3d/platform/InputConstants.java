// Stand-in for the game's input constants class (not the real game): the kind of input a key
// mapping is bound to. Called members only.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
