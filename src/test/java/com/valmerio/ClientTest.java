/*
 * Tests that span saving, reloading and the client side, built on TestWorld. One test checks a
 * mid-run quarry's saved fields, fluid voiding, torch pair, creative rate and chunk loading after
 * a reload. Others cover the client copy of a quarry receiving synced state and moving its arm,
 * what both renderers submit for given states, and the quarry's operating sound starting,
 * restarting and stopping. The helpers list the sounds currently playing and insert energy in a
 * committed transaction.
 */
package com.valmerio;

import static com.valmerio.TestWorld.CREATIVE;
import static com.valmerio.TestWorld.QUARRY;
import static com.valmerio.TestWorld.TORCH_A;
import static com.valmerio.TestWorld.TORCH_B;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmerio.block.ValmeRioBlocks;
import com.valmerio.blockentity.ConstructionTorchBlockEntity;
import com.valmerio.blockentity.CreativeEnergyBlockEntity;
import com.valmerio.blockentity.QuarryBlockEntity;
import com.valmerio.blockentity.QuarryBlockEntity.QuarryState;
import com.valmerio.client.sound.QuarryOperatingSound;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class ClientTest {
    @Test
    void reloadedQuarryResumesAndTorchesAndCreativeBlocksKeepTheirSettings() {
        TestWorld world = new TestWorld();
        BlockPos torch = new BlockPos(20, 3, 20);
        world.pair(torch, new BlockPos(24, 3, 24));
        QuarryBlockEntity quarry = world.framedQuarry(true);
        // One empty-hand use moves the creative block to 5000 FE/t, the value checked after the
        // reload.
        world.click(CREATIVE, ItemStack.EMPTY);
        // A Fortune II book and then a bucket are applied. After the reload, FortuneLevel in the
        // saved tag and hasFluidVoiding are checked.
        world.click(QUARRY, TestWorld.book(Enchantments.FORTUNE, 2));
        world.click(QUARRY, new ItemStack(Items.BUCKET));
        world.runToState(QuarryState.MINING);
        world.ticks(30);
        // Snapshot taken before the reload, to compare key by key with the reloaded quarry's tag.
        CompoundTag saved = quarry.saveCustomOnly(world.level.registryAccess());

        ServerLevel reloaded = world.level.reload();
        QuarryBlockEntity loaded = (QuarryBlockEntity) reloaded.getBlockEntity(QUARRY);
        CompoundTag resumed = loaded.saveCustomOnly(reloaded.registryAccess());
        // The getIntOr defaults differ (-1 and -2), so a key missing from both tags fails instead
        // of matching.
        for (String key : List.of("State", "Energy", "AreaMinX", "AreaMaxZ", "MiningCursorX", "MiningCursorY", "MiningCursorZ", "FortuneLevel")) {
            assertEquals(saved.getIntOr(key, -1), resumed.getIntOr(key, -2), key);
        }
        assertTrue(loaded.hasFluidVoiding());
        assertEquals(new BlockPos(24, 3, 24), ((ConstructionTorchBlockEntity) reloaded.getBlockEntity(torch)).getPairedPos());
        assertEquals(5000, ((CreativeEnergyBlockEntity) reloaded.getBlockEntity(CREATIVE)).getFePerTick());
        // Right after the reload no chunks are forced. The first tick forces chunk (0, 0) for the
        // quarry again.
        assertTrue(ValmeRio.TICKET_CONTROLLER.getForcedChunks(reloaded, QUARRY).isEmpty());
        reloaded.tick();
        assertEquals(Set.of(new net.minecraft.world.level.ChunkPos(0, 0)), ValmeRio.TICKET_CONTROLLER.getForcedChunks(reloaded, QUARRY));
        for (int i = 0; i < 2000 && loaded.getState() != QuarryState.DONE; i++) reloaded.tick();
        assertEquals(QuarryState.DONE, loaded.getState());
        // Reloads once more after DONE and then removes the quarry. Within 40 ticks the frame
        // block at (0,8,0) must be gone.
        ServerLevel done = reloaded.reload();
        done.removeBlock(QUARRY, false);
        for (int i = 0; i < 40; i++) done.tick();
        assertTrue(done.getBlockState(new BlockPos(0, 8, 0)).isAir());
    }

    @Test
    void clientCopyReceivesTheUpdatesAndItsArmMovesTowardTheTarget() {
        TestWorld world = new TestWorld();
        QuarryBlockEntity quarry = world.framedQuarry(true);
        world.runToState(QuarryState.MINING);
        QuarryBlockEntity client = world.clientQuarry();
        // Waits until the client copy is mining and its arm moved in the last client tick, so
        // there is a previous and a current position to compare.
        world.tickUntil(() -> client.getState() == QuarryState.MINING && client.getArmY() != client.getPrevArmY());
        assertEquals(quarry.getAreaMax(), client.getAreaMax());
        assertEquals(quarry.getCurrentMoveTicks(), client.getCurrentMoveTicks());
        // The client arm must now be closer to its target than it was at the previous tick.
        double before = Math.abs(client.getTargetArmY() - client.getPrevArmY());
        assertTrue(Math.abs(client.getTargetArmY() - client.getArmY()) < before);
    }

    @Test
    void quarryRendererMarksTheBlockBeingPlacedThenDrawsTheHeadAtTheArm() {
        TestWorld world = new TestWorld();
        world.framedQuarry(true);
        // A known frame position in BUILDING_FRAME makes the renderer take the outline branch.
        world.tickUntil(() -> world.clientQuarry().getState() == QuarryState.BUILDING_FRAME && world.clientQuarry().getCurrentFramePos() != null);
        BlockPos marked = world.clientQuarry().getCurrentFramePos();
        SubmitNodeStorage marker = BlockEntityRenderers.render(world.level.getClientLevel(), 0f);
        // 24 vertices are the 12 edges of one cube. Each vertex must lie within the marked block's
        // unit cube, at offsets 0 to 1.
        assertEquals(24, marker.getLineVertices().size());
        for (Vec3 vertex : marker.getLineVertices()) {
            assertTrue(vertex.x() - marked.getX() >= 0 && vertex.x() - marked.getX() <= 1);
            assertTrue(vertex.y() - marked.getY() >= 0 && vertex.y() - marked.getY() <= 1);
            assertTrue(vertex.z() - marked.getZ() >= 0 && vertex.z() - marked.getZ() <= 1);
        }
        assertTrue(marker.getBlocks().isEmpty());

        world.tickUntil(() -> world.clientQuarry().getState() == QuarryState.MINING);
        world.ticks(5);
        QuarryBlockEntity client = world.clientQuarry();
        // Rendered at partial tick 0.5, so on each axis the head's corner should be the midpoint
        // of the previous and current arm minus 0.5.
        List<SubmitNodeStorage.BlockSubmit> head = BlockEntityRenderers.render(world.level.getClientLevel(), 0.5f).getBlocks();
        assertEquals(1, head.size());
        assertEquals(ValmeRioBlocks.QUARRY_FRAME.get().defaultBlockState(), head.get(0).state());
        assertEquals((client.getPrevArmX() + client.getArmX()) / 2 - 0.5, head.get(0).pos().x(), 1e-9);
        assertEquals((client.getPrevArmY() + client.getArmY()) / 2 - 0.5, head.get(0).pos().y(), 1e-9);
        assertEquals((client.getPrevArmZ() + client.getArmZ()) / 2 - 0.5, head.get(0).pos().z(), 1e-9);
    }

    @Test
    void torchRendererOutlinesEachPairOnceAndNothingForAnUnpairedTorch() {
        TestWorld world = new TestWorld();
        world.pair(TORCH_A, TORCH_B);
        // A third torch that is never paired, which must add no lines.
        world.player.placeBlock(new BlockPos(10, 3, 10), ValmeRioBlocks.CONSTRUCTION_TORCH.get(), Direction.NORTH);
        List<Vec3> lines = BlockEntityRenderers.render(world.level.getClientLevel(), 0f).getLineVertices();
        // 8 vertices make one rectangle drawn once. The expected corners are torch centres at y
        // 3.5.
        assertEquals(8, lines.size());
        assertEquals(Set.of(new Vec3(0.5, 3.5, 0.5), new Vec3(4.5, 3.5, 0.5), new Vec3(4.5, 3.5, 4.5), new Vec3(0.5, 3.5, 4.5)), Set.copyOf(lines));
    }

    @Test
    void operatingSoundPlaysWhileTheQuarryWorksAgainAfterItStoppedAndStopsWhenBroken() {
        TestWorld world = new TestWorld();
        // The quarry starts with only the 300 FE added below. That is enough for the sound to be
        // playing after one tick, and the test then waits for the sound to end before adding 10
        // 000 FE.
        QuarryBlockEntity quarry = world.framedQuarry(false);
        addEnergy(quarry, 300);
        world.level.tick();
        SoundInstance first = playing().get(0);
        assertTrue(first instanceof QuarryOperatingSound);
        world.tickUntil(() -> playing().isEmpty());
        addEnergy(quarry, 10_000);
        world.tickUntil(() -> !playing().isEmpty());
        QuarryOperatingSound second = (QuarryOperatingSound) playing().get(0);
        // Restarting creates a new sound instance; the old one is not reused.
        assertNotSame(first, second);
        world.level.removeBlock(QUARRY, false);
        // Removing the quarry marks its sound stopped at once. The sound leaves the playing list
        // on the next tick.
        assertTrue(second.isStopped());
        world.level.tick();
        assertTrue(playing().isEmpty());
    }

    private static List<SoundInstance> playing() {
        return Minecraft.getInstance().getSoundManager().getPlaying();
    }

    private static void addEnergy(QuarryBlockEntity quarry, int amount) {
        // The insert only takes effect once the root transaction commits. Closing without a commit
        // rolls it back, as the capability test in QuarryRunTest shows.
        try (Transaction transaction = Transaction.openRoot()) {
            quarry.getEnergyStorage().insert(amount, transaction);
            transaction.commit();
        }
    }
}
