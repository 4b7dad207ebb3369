/*
 * Creates the mod's four blocks on one deferred register, each given a supplier of block
 * properties, with QuarryBlock, the frame and the construction torch used by the quarry's
 * placement logic.
 */
package com.valmerio.block;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block registrations under the "valmerio_quarry" namespace. The DeferredBlock fields resolve only
 * after register() has attached them to the mod bus.
 */
public final class ValmeRioBlocks {
    /**
     * The namespace passed here prefixes each id below, so the quarry block is
     * "valmerio_quarry:quarry".
     */
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("valmerio_quarry");

    /**
     * The quarry drops itself only when broken with the correct tool.
     */
    public static final DeferredBlock<QuarryBlock> QUARRY =
            BLOCKS.registerBlock("quarry", QuarryBlock::new, () ->
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.5f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE));

    /**
     * noOcclusion keeps neighbouring faces rendered behind the frame, and strength 0.2 makes it
     * quick to break.
     */
    public static final DeferredBlock<QuarryFrameBlock> QUARRY_FRAME =
            BLOCKS.registerBlock("quarry_frame", QuarryFrameBlock::new, () ->
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(0.2f)
                            .sound(SoundType.METAL)
                            .noOcclusion());

    /**
     * Strength 0 breaks instantly, every state emits light level 10, and noCollision lets entities
     * walk through the torch.
     */
    public static final DeferredBlock<ConstructionTorchBlock> CONSTRUCTION_TORCH =
            BLOCKS.registerBlock("construction_torch", ConstructionTorchBlock::new, () ->
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(0.0f)
                            .sound(SoundType.WOOD)
                            .lightLevel(state -> 10)
                            .noCollision()
                            .noOcclusion());

    /**
     * Hardness -1 makes the block unbreakable in survival, the very high blast resistance keeps
     * explosions from destroying it, and noLootTable means it drops nothing.
     */
    public static final DeferredBlock<CreativeEnergyBlock> CREATIVE_ENERGY =
            BLOCKS.registerBlock("creative_energy", CreativeEnergyBlock::new, () ->
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(-1.0f, 3_600_000f)
                            .sound(SoundType.METAL)
                            .noLootTable());

    private ValmeRioBlocks() {}

    /**
     * Must be called during mod construction with the mod event bus, before any of the fields
     * above are read.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
