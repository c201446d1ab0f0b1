// Stand-in for the game's sound manager class (not the real game): keeps whether the sound is
// paused. Called members only.
package net.minecraft.client.sounds;

import java.util.Arrays;
import java.util.List;

import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private boolean paused;

    public void pause() {
        paused = true;
    }

    /** Pauses every source but the given ones; the stand-in has no sources beside MASTER. */
    public void pauseAllExcept(SoundSource... sources) {
        List<SoundSource> kept = Arrays.asList(sources);
        paused = !kept.contains(SoundSource.MASTER);
    }

    public void resume() {
        paused = false;
    }

    /** Host side. */
    public boolean paused() {
        return paused;
    }
}
