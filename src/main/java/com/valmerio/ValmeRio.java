/*
 * Mod entry point: the constructor hands the mod event bus to the block, block entity, item and
 * sound registries, then subscribes three listeners that the loader fires later. Those listeners
 * expose energy and item handlers as capabilities, register the chunk-loading ticket controller
 * and attach each block to its block entity type. The quarry settings are registered as a COMMON
 * config whose values other classes read through ValmeRioConfig.
 */
package com.valmerio;

import com.mojang.logging.LogUtils;
import com.valmerio.block.ValmeRioBlocks;
import com.valmerio.blockentity.CreativeEnergyBlockEntity;
import com.valmerio.blockentity.QuarryBlockEntity;
import com.valmerio.blockentity.ValmeRioBlockEntities;
import com.valmerio.item.ValmeRioItems;
import com.valmerio.sound.ValmeRioSounds;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;

import org.slf4j.Logger;

@Mod(ValmeRio.MODID)
public final class ValmeRio {
    public static final String MODID = "valmerio_quarry";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Chunk-loading tickets are tagged with the id "valmerio_quarry:quarry". The controller is
     * usable only after registerTicketControllers has handed it to the event.
     */
    public static final TicketController TICKET_CONTROLLER = new TicketController(
            Identifier.fromNamespaceAndPath(MODID, "quarry")
    );

    public ValmeRio(IEventBus modEventBus, ModContainer modContainer) {
        ValmeRioBlocks.register(modEventBus);
        ValmeRioBlockEntities.register(modEventBus);
        ValmeRioItems.register(modEventBus);
        ValmeRioSounds.register(modEventBus);

        // These run only when the bus fires their events after construction, which is why they can
        // call get() on the registered holders.
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(this::registerTicketControllers);
        modEventBus.addListener(this::addBlocksToBlockEntities);

        // Registers the settings as COMMON config. Values are read elsewhere through the
        // ValmeRioConfig fields.
        modContainer.registerConfig(ModConfig.Type.COMMON, ValmeRioConfig.SPEC);
    }

    private void registerTicketControllers(RegisterTicketControllersEvent event) {
        event.register(TICKET_CONTROLLER);
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Energy is offered on every side, including a null side, so any neighbour or side-less
        // query reaches the same storage.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ValmeRioBlockEntities.QUARRY.get(),
                (QuarryBlockEntity blockEntity, Direction side) -> blockEntity.getEnergyStorage()
        );
        // Items are exposed only through the top face; every other side returns null, so side or
        // bottom connections find no item handler.
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                ValmeRioBlockEntities.QUARRY.get(),
                (QuarryBlockEntity blockEntity, Direction side) -> side == Direction.UP ? blockEntity.getTopItemHandler() : null
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ValmeRioBlockEntities.CREATIVE_ENERGY.get(),
                (CreativeEnergyBlockEntity blockEntity, Direction side) -> blockEntity.getEnergyStorage()
        );
    }

    /**
     * Each call adds the block to its block entity type's valid blocks, so the entity created by
     * that block is accepted at the block's position.
     */
    private void addBlocksToBlockEntities(BlockEntityTypeAddBlocksEvent event) {
        event.modify(ValmeRioBlockEntities.QUARRY.get(), ValmeRioBlocks.QUARRY.get());
        event.modify(ValmeRioBlockEntities.CONSTRUCTION_TORCH.get(), ValmeRioBlocks.CONSTRUCTION_TORCH.get());
        event.modify(ValmeRioBlockEntities.CREATIVE_ENERGY.get(), ValmeRioBlocks.CREATIVE_ENERGY.get());
    }
}
