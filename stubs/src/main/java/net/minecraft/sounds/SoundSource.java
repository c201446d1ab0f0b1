// Stand-in for the game's sound category enum (not the real game). Called members only.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER
}
