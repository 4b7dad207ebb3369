package com.valmerio.client;

import com.valmerio.blockentity.ValmeRioBlockEntities;
import com.valmerio.client.renderer.ConstructionTorchRenderer;
import com.valmerio.client.renderer.QuarryRenderer;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-only, so the renderer classes are never loaded on a dedicated server.
 */
@EventBusSubscriber(modid = "valmerio_quarry", value = Dist.CLIENT)
public final class ClientEvents {

    private ClientEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Only the quarry and the construction torch get renderers. No renderer is registered here
        // for the creative energy type.
        event.registerBlockEntityRenderer(ValmeRioBlockEntities.QUARRY.get(), QuarryRenderer::new);
        event.registerBlockEntityRenderer(ValmeRioBlockEntities.CONSTRUCTION_TORCH.get(), ConstructionTorchRenderer::new);
    }
}
