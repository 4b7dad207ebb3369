// Stand-in for the game's SoundManager: plays sounds, ticks the tickable ones and drops those that stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /**
     * Only records the sound, which the game would start playing.
     */
    public void play(SoundInstance sound) { playing.add(sound); }
    public void stop() { playing.clear(); }
    public List<SoundInstance> getPlaying() { return List.copyOf(playing); }

    public void tick() {
        for (SoundInstance sound : getPlaying()) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            }
        }
    }
}
