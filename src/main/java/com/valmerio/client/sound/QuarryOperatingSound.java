/*
 * Plays a looping ambient sound at a quarry block that ends itself once the block entity is
 * removed or stops operating, checked each tick; stopSound lets callers end it sooner.
 */
package com.valmerio.client.sound;

import com.valmerio.blockentity.QuarryBlockEntity;
import com.valmerio.sound.ValmeRioSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;

public class QuarryOperatingSound extends AbstractTickableSoundInstance {
    private final QuarryBlockEntity be;

    public QuarryOperatingSound(QuarryBlockEntity be) {
        super(ValmeRioSounds.QUARRY_OPERATING.get(), SoundSource.AMBIENT, SoundInstance.createUnseededRandom());
        this.be = be;
        BlockPos pos = be.getBlockPos();
        // Adding 0.5 centers the source in the block, so a quarry at (10, 64, -3) sounds from
        // (10.5, 64.5, -2.5).
        this.x = pos.getX() + 0.5;
        this.y = pos.getY() + 0.5;
        this.z = pos.getZ() + 0.5;
        this.looping = true;
        this.delay = 0;
        this.volume = 1.0f;
        this.pitch = 1.0f;
        this.attenuation = Attenuation.LINEAR;
    }

    public void stopSound() {
        this.stop();
    }

    @Override
    public void tick() {
        // Nothing here restarts a stopped sound.
        if (be.isRemoved() || !be.isOperating()) {
            this.stop();
        }
    }
}
