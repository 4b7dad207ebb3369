/*
 * Client-only subscriber that registers the block entity renderers and manages the operating sound
 * for each quarry. A static map keyed by the quarry block entity holds the sound instance last
 * started for it. tickOperatingSound starts a new one whenever the quarry is operating and has no
 * live sound. stopOperatingSound removes the entry and stops the sound. Entries are removed only
 * by stopOperatingSound.
 */
package com.valmerio.client;

import com.valmerio.blockentity.QuarryBlockEntity;
import com.valmerio.blockentity.ValmeRioBlockEntities;
import com.valmerio.client.renderer.ConstructionTorchRenderer;
import com.valmerio.client.renderer.QuarryRenderer;
import com.valmerio.client.sound.QuarryOperatingSound;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "valmerio_quarry", value = Dist.CLIENT)
public final class ClientEvents {

    // The operating sound last played for each quarry on the client
    private static final Map<QuarryBlockEntity, QuarryOperatingSound> OPERATING_SOUNDS = new HashMap<>();

    private ClientEvents() {
    }

    /**
     * Called on each client tick of a quarry. An operating quarry gets a new sound once its last one
     * has stopped itself.
     */
    public static void tickOperatingSound(QuarryBlockEntity quarry) {
        QuarryOperatingSound sound = OPERATING_SOUNDS.get(quarry);
        // A quarry that stops operating keeps its current sound and map entry here; nothing is
        // stopped on this path.
        if (quarry.isOperating() && (sound == null || sound.isStopped())) {
            sound = new QuarryOperatingSound(quarry);
            OPERATING_SOUNDS.put(quarry, sound);
            Minecraft.getInstance().getSoundManager().play(sound);
        }
    }

    public static void stopOperatingSound(QuarryBlockEntity quarry) {
        // The entry is removed before stopping, so the map no longer holds a reference to this
        // block entity.
        QuarryOperatingSound sound = OPERATING_SOUNDS.remove(quarry);
        if (sound != null) sound.stopSound();
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both holders are read with get() here, so the block entity types must already be
        // registered when this event fires.
        event.registerBlockEntityRenderer(ValmeRioBlockEntities.QUARRY.get(), QuarryRenderer::new);
        event.registerBlockEntityRenderer(ValmeRioBlockEntities.CONSTRUCTION_TORCH.get(), ConstructionTorchRenderer::new);
    }
}
