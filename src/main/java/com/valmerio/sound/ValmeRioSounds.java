/*
 * Registers the quarry's placement and operating sound events in the valmerio_quarry namespace,
 * each using the same path as its registry name. Both use variable range, so how far they can be
 * heard follows the volume they are played at. register must attach them to the mod bus before the
 * holders resolve.
 */
package com.valmerio.sound;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ValmeRioSounds {

    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "valmerio_quarry");

    public static final DeferredHolder<SoundEvent, SoundEvent> QUARRY_PLACED =
            SOUNDS.register("quarry_placed", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("valmerio_quarry", "quarry_placed")
            ));

    public static final DeferredHolder<SoundEvent, SoundEvent> QUARRY_OPERATING =
            SOUNDS.register("quarry_operating", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("valmerio_quarry", "quarry_operating")
            ));

    private ValmeRioSounds() {
    }

    public static void register(IEventBus modEventBus) {
        // Attaches the sound register to the mod bus so the events are created during
        // registration.
        SOUNDS.register(modEventBus);
    }
}
