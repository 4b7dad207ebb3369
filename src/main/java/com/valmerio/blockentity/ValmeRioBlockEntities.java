/*
 * Declares the block entity types for the quarry, the construction torch and the creative energy
 * block, using a deferred register in the valmerio_quarry namespace. The holders stay unresolved
 * until register attaches the deferred register to the mod event bus, so their get() calls only
 * work after registration has run.
 */
package com.valmerio.blockentity;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ValmeRioBlockEntities {

    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "valmerio_quarry");

    /**
     * Each type is built from its block entity constructor reference and an empty set of valid
     * blocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuarryBlockEntity>> QUARRY =
            BLOCK_ENTITY_TYPES.register("quarry", () -> new BlockEntityType<>(QuarryBlockEntity::new, Set.of()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConstructionTorchBlockEntity>> CONSTRUCTION_TORCH =
            BLOCK_ENTITY_TYPES.register("construction_torch", () -> new BlockEntityType<>(ConstructionTorchBlockEntity::new, Set.of()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CreativeEnergyBlockEntity>> CREATIVE_ENERGY =
            BLOCK_ENTITY_TYPES.register("creative_energy", () -> new BlockEntityType<>(CreativeEnergyBlockEntity::new, Set.of()));

    private ValmeRioBlockEntities() {
    }

    /**
     * Hooks the deferred register into the mod bus, and the types are created when that bus fires
     * its registration events.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
