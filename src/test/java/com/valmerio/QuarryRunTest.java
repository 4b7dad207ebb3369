/*
 * Tests of a quarry's run on the server through TestWorld. They cover the creative block's rates
 * and feeding, the limits of the quarry's energy capability, and the state sequence from IDLE to
 * DONE with area clearing and re-mining. They also cover blacklisted and unbreakable blocks, how
 * the energy drawn on arrival sets move time, waiting below 40 FE, rebuilding a broken frame, and
 * removing the frame after the quarry is broken. arriveWith edits a saved tag to set the energy
 * and zero the move timer, loads it back, and ticks once.
 */
package com.valmerio;

import static com.valmerio.TestWorld.CREATIVE;
import static com.valmerio.TestWorld.QUARRY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmerio.block.ValmeRioBlocks;
import com.valmerio.blockentity.CreativeEnergyBlockEntity;
import com.valmerio.blockentity.QuarryBlockEntity;
import com.valmerio.blockentity.QuarryBlockEntity.QuarryState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class QuarryRunTest {
    @Test
    void creativeBlockStepsItsRateAndFeedsItsNeighbours() {
        TestWorld world = new TestWorld();
        world.set(CREATIVE, ValmeRioBlocks.CREATIVE_ENERGY.get());
        // The first use gives 5000 FE/t, and three more end at 100 FE/t.
        assertEquals("Creative Energy: 5000 FE/t", world.click(CREATIVE, ItemStack.EMPTY));
        String message = null;
        for (int i = 0; i < 3; i++) message = world.click(CREATIVE, ItemStack.EMPTY);
        assertEquals("Creative Energy: 100 FE/t", message);
        world.set(QUARRY, ValmeRioBlocks.QUARRY.get());
        world.level.tick();
        // After one tick the quarry holds exactly 100 FE, one tick's worth at the current rate.
        assertEquals(100, world.quarry().getEnergyStorage().getAmountAsInt());
        assertEquals(100, ((CreativeEnergyBlockEntity) world.level.getBlockEntity(CREATIVE)).getFePerTick());
    }

    @Test
    void quarryTakesEnergyThroughItsCapabilityOnlyInward() {
        TestWorld world = new TestWorld();
        world.set(QUARRY, ValmeRioBlocks.QUARRY.get());
        EnergyHandler energy = world.level.getCapability(Capabilities.Energy.BLOCK, QUARRY, null);
        try (Transaction transaction = Transaction.openRoot()) {
            // One insert is capped at 1 000 000, and extract gives 0. Closing without a commit
            // leaves the storage at 0.
            assertEquals(1_000_000, energy.insert(2_000_000, transaction));
            assertEquals(0, energy.extract(100, transaction));
        }
        assertEquals(0, energy.getAmountAsInt());
        // Ten committed inserts of 1 000 000, each made in a nested transaction committed into its
        // root, reach 10 000 000. After that even 1 more FE is refused.
        for (int i = 0; i < 10; i++) {
            try (Transaction transaction = Transaction.openRoot()) {
                try (Transaction nested = Transaction.open(transaction)) {
                    energy.insert(1_000_000, nested);
                    nested.commit();
                }
                transaction.commit();
            }
        }
        try (Transaction transaction = Transaction.openRoot()) {
            assertEquals(0, energy.insert(1, transaction));
        }
        assertEquals(10_000_000, energy.getAmountAsInt());
    }

    @Test
    void quarryClearsBuildsItsFrameAndMinesDownToDone() {
        TestWorld world = new TestWorld();
        world.set(new BlockPos(3, 3, 3), Blocks.DIRT);
        QuarryBlockEntity quarry = world.framedQuarry(true);
        List<QuarryState> states = new ArrayList<>(List.of(quarry.getState()));
        // Records each state change seen while ticking up to MINING.
        world.tickUntil(() -> {
            if (states.get(states.size() - 1) != quarry.getState()) states.add(quarry.getState());
            return quarry.getState() == QuarryState.MINING;
        });
        // While running, the quarry holds forced chunks.
        assertFalse(world.forcedChunks().isEmpty());
        assertTrue(world.level.getBlockState(new BlockPos(3, 3, 3)).isAir());
        assertTrue(world.level.getBlockState(new BlockPos(0, 8, 0)).is(ValmeRioBlocks.QUARRY_FRAME.get()));

        // A block put back behind the sweep is found again.
        world.tickUntil(() -> world.level.getBlockState(new BlockPos(3, 2, 3)).isAir());
        // Placed after (3,2,3) has been cleared. By DONE this block must be air again.
        world.set(new BlockPos(1, 2, 1), Blocks.STONE);
        world.runToState(QuarryState.DONE);
        states.add(QuarryState.DONE);
        // Exactly this order, with no state skipped or repeated.
        assertEquals(List.of(QuarryState.IDLE, QuarryState.CLEARING_AREA, QuarryState.BUILDING_FRAME, QuarryState.MINING, QuarryState.DONE), states);
        assertTrue(world.level.getBlockState(new BlockPos(1, 2, 1)).isAir());
        assertTrue(world.level.getBlockState(new BlockPos(2, 1, 2)).isAir());
        // At DONE the forced chunks are released.
        assertTrue(world.forcedChunks().isEmpty());
    }

    @Test
    void unbreakableAndBlacklistedBlocksStay() {
        TestWorld world = new TestWorld();
        // Dirt is added to the list for this test. Bedrock is both listed and unbreakable.
        ValmeRioConfig.QUARRY_BLACKLIST.set(List.of("minecraft:bedrock", "minecraft:dirt"));
        world.set(new BlockPos(2, 2, 2), Blocks.DIRT);
        world.framedQuarry(true);
        world.runToState(QuarryState.DONE);
        assertTrue(world.level.getBlockState(new BlockPos(2, 2, 2)).is(Blocks.DIRT));
        assertTrue(world.level.getBlockState(new BlockPos(2, 0, 2)).is(Blocks.BEDROCK));
        // The stone at (2,1,2), just above the bedrock, is still mined.
        assertTrue(world.level.getBlockState(new BlockPos(2, 1, 2)).isAir());
    }

    @Test
    void moveTimeFollowsTheEnergyDrawnOnArrival() {
        TestWorld world = miningWithoutEnergy();
        QuarryBlockEntity quarry = world.quarry();
        // Pairs of FE present on arrival and the expected move ticks. From 40 to 120 FE, each
        // extra 40 FE takes 44 ticks off (100, 56, 12). 1000 FE gives 3 ticks and 100 000 gives 1.
        int[][] drawnAndTicks = {{40, 100}, {80, 56}, {120, 12}, {1000, 3}, {100_000, 1}};
        for (int[] pair : drawnAndTicks) {
            arriveWith(world, pair[0]);
            assertEquals(pair[1], quarry.getCurrentMoveTicks(), pair[0] + " FE");
        }
    }

    @Test
    void quarryWaitsBelowFortyFeAndGoesOnWhenEnergyComes() {
        TestWorld world = miningWithoutEnergy();
        QuarryBlockEntity quarry = world.quarry();
        // With 39 FE the quarry neither draws energy nor starts a move, so the timer stays 0. One
        // more FE makes 40, and the next tick draws all 40 and starts a 100-tick move, matching
        // the first table entry.
        arriveWith(world, 39);
        assertEquals(39, quarry.getEnergyStorage().getAmountAsInt());
        assertEquals(0, quarry.getMoveTicksRemaining());
        try (Transaction transaction = Transaction.openRoot()) {
            quarry.getEnergyStorage().insert(1, transaction);
            transaction.commit();
        }
        world.level.tick();
        assertEquals(0, quarry.getEnergyStorage().getAmountAsInt());
        assertEquals(100, quarry.getMoveTicksRemaining());
    }

    private static TestWorld miningWithoutEnergy() {
        TestWorld world = new TestWorld();
        world.framedQuarry(true);
        world.runToState(QuarryState.MINING);
        // Removing the creative block leaves the tag's energy as the only supply.
        world.level.removeBlock(CREATIVE, false);
        return world;
    }

    /** Loads the quarry with this much energy and its arm arrived, as a saved quarry would, and ticks once. */
    private static void arriveWith(TestWorld world, int energy) {
        QuarryBlockEntity quarry = world.quarry();
        CompoundTag tag = quarry.saveCustomOnly(world.level.registryAccess());
        tag.putInt("Energy", energy);
        // A zero move timer reads as an arm that has just arrived, so the next tick draws energy
        // for a new move.
        tag.putInt("MoveTicks", 0);
        quarry.loadCustomOnly(tag);
        world.level.tick();
    }

    @Test
    void brokenFrameSendsTheQuarryBackToBuildingAndMiningGoesOnWhereItWas() {
        TestWorld world = new TestWorld();
        QuarryBlockEntity quarry = world.framedQuarry(true);
        world.runToState(QuarryState.MINING);
        world.ticks(10);
        // A block of the frame built at the quarry's corner column.
        BlockPos frame = new BlockPos(0, 5, 0);
        world.level.removeBlock(frame, false);
        world.runToState(QuarryState.BUILDING_FRAME);
        // The cursor saved during the rebuild must equal the cursor once mining resumes. The
        // getIntOr defaults 0 and 1 differ so that a missing key fails.
        CompoundTag broken = quarry.saveCustomOnly(world.level.registryAccess());
        world.runToState(QuarryState.MINING);
        assertTrue(world.level.getBlockState(frame).is(ValmeRioBlocks.QUARRY_FRAME.get()));
        CompoundTag resumed = quarry.saveCustomOnly(world.level.registryAccess());
        for (String key : new String[] {"MiningCursorX", "MiningCursorY", "MiningCursorZ"}) {
            assertEquals(broken.getIntOr(key, 0), resumed.getIntOr(key, 1), key);
        }
    }

    @Test
    void breakingTheQuarryTakesItsFrameAwayAndReleasesItsChunks() {
        TestWorld world = new TestWorld();
        world.framedQuarry(true);
        world.runToState(QuarryState.MINING);
        world.level.removeBlock(QUARRY, false);
        // The chunks are released as soon as the quarry is removed, before any tick.
        assertTrue(world.forcedChunks().isEmpty());
        world.level.tick();
        // One tick after the removal, some but not all frame blocks are gone. After 39 more ticks,
        // 40 in all, none remain.
        assertTrue(frameBlocks(world) > 0 && frameBlocks(world) < 48);
        world.ticks(39);
        assertEquals(0, frameBlocks(world));
    }

    private static int frameBlocks(TestWorld world) {
        int count = 0;
        // Scans x and z from 0 to 4 and y from 3 to 8, the box holding the frame blocks the other
        // tests check at (0,5,0) and (0,8,0).
        for (int x = 0; x <= 4; x++) {
            for (int y = 3; y <= 8; y++) {
                for (int z = 0; z <= 4; z++) {
                    if (world.level.getBlockState(new BlockPos(x, y, z)).is(ValmeRioBlocks.QUARRY_FRAME.get())) count++;
                }
            }
        }
        return count;
    }
}
