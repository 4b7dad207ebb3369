// Stand-in for the game's AbstractTickableSoundInstance: a sound that ticks until it stops itself.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    protected float volume, pitch;
    protected SoundInstance.Attenuation attenuation;
    private boolean stopped;

    /**
     * Ignores all three arguments, which the game's constructor stores.
     */
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {}

    public abstract void tick();
    public boolean isStopped() { return stopped; }
    protected final void stop() { stopped = true; }
}
