/*
 * Tests of what loading the mod sets up, each on a fresh TestWorld. They cover the registered
 * blocks and their block items, block entity types, sounds and creative tab contents, the energy
 * and item capabilities on each side, and reading a config file. The id helper builds identifiers
 * in the mod's namespace.
 */
package com.valmerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmerio.block.ValmeRioBlocks;
import com.valmerio.blockentity.CreativeEnergyBlockEntity;
import com.valmerio.blockentity.QuarryBlockEntity;
import com.valmerio.blockentity.ValmeRioBlockEntities;
import com.valmerio.item.ValmeRioItems;
import com.valmerio.sound.ValmeRioSounds;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(ValmeRio.MODID, path);
    }

    @Test
    void loadingRegistersWhatTheModSetsUp() {
        new TestWorld();
        // Each name must map to a block item whose block is the very block registered under that
        // same name.
        for (String name : List.of("quarry", "quarry_frame", "construction_torch", "creative_energy")) {
            BlockItem item = (BlockItem) BuiltInRegistries.ITEM.getValue(id(name));
            assertSame(BuiltInRegistries.BLOCK.getValue(id(name)), item.getBlock(), name);
        }
        assertTrue(ValmeRioBlockEntities.QUARRY.get().isValid(ValmeRioBlocks.QUARRY.get().defaultBlockState()));
        assertTrue(ValmeRioBlockEntities.CONSTRUCTION_TORCH.get().isValid(ValmeRioBlocks.CONSTRUCTION_TORCH.get().defaultBlockState()));
        assertTrue(ValmeRioBlockEntities.CREATIVE_ENERGY.get().isValid(ValmeRioBlocks.CREATIVE_ENERGY.get().defaultBlockState()));
        // Negative case: the quarry entity type does not accept the creative block's state.
        assertFalse(ValmeRioBlockEntities.QUARRY.get().isValid(ValmeRioBlocks.CREATIVE_ENERGY.get().defaultBlockState()));
        assertSame(ValmeRioSounds.QUARRY_PLACED.get(), BuiltInRegistries.SOUND_EVENT.getValue(id("quarry_placed")));
        assertSame(ValmeRioSounds.QUARRY_OPERATING.get(), BuiltInRegistries.SOUND_EVENT.getValue(id("quarry_operating")));
        // The tab lists exactly the quarry and then the torch, in that order. The frame and
        // creative block items are registered but not shown there.
        assertEquals(List.of(ValmeRioItems.QUARRY.get(), ValmeRioItems.CONSTRUCTION_TORCH.get()),
                ValmeRioItems.VALMERIO_TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void energyOnEverySideAndTheItemHandlerOnTheQuarryTopOnly() {
        TestWorld world = new TestWorld();
        BlockPos quarryPos = new BlockPos(0, 3, 0);
        BlockPos creativePos = new BlockPos(5, 3, 5);
        world.set(quarryPos, ValmeRioBlocks.QUARRY.get());
        world.set(creativePos, ValmeRioBlocks.CREATIVE_ENERGY.get());
        QuarryBlockEntity quarry = (QuarryBlockEntity) world.level.getBlockEntity(quarryPos);
        CreativeEnergyBlockEntity creative = (CreativeEnergyBlockEntity) world.level.getBlockEntity(creativePos);
        // All six directions plus null, meaning no particular side.
        List<Direction> sides = new ArrayList<>(Arrays.asList(Direction.values()));
        sides.add(null);
        for (Direction side : sides) {
            // The same storage object comes back on every side, including null.
            assertSame(quarry.getEnergyStorage(), world.level.getCapability(Capabilities.Energy.BLOCK, quarryPos, side));
            assertSame(creative.getEnergyStorage(), world.level.getCapability(Capabilities.Energy.BLOCK, creativePos, side));
            // The quarry has an item handler when asked from above; every other side and null give
            // none.
            assertEquals(side == Direction.UP, world.level.getCapability(Capabilities.Item.BLOCK, quarryPos, side) != null);
        }
    }

    @Test
    void configFileValueReachesTheConfigAndAnOutOfRangeOneKeepsItsDefault(@TempDir Path dir) throws IOException {
        new TestWorld();
        // maxTorchDistance 16 is accepted. speedMultiplier 50.0 is out of range and stays at 1.0.
        // The blacklist containing an empty string is not taken, so the default list with only
        // minecraft:bedrock remains.
        Files.writeString(dir.resolve("valmerio_quarry-common.toml"),
                "[quarry]\nmaxTorchDistance = 16\nspeedMultiplier = 50.0\nblacklist = [\"minecraft:stone\", \"\"]\n");
        try {
            TestWorld.loadConfig(dir);
            assertEquals(16, ValmeRioConfig.QUARRY_MAX_TORCH_DISTANCE.get());
            assertEquals(1.0, ValmeRioConfig.QUARRY_SPEED_MULTIPLIER.get());
            assertEquals(List.of("minecraft:bedrock"), ValmeRioConfig.QUARRY_BLACKLIST.get());
        } finally {
            // Loading from a path with no config file puts the defaults back, so later tests do
            // not see these values.
            TestWorld.loadConfig(dir.resolve("none"));
        }
    }
}
