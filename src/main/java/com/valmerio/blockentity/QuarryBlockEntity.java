package com.valmerio.blockentity;

import com.valmerio.ValmeRio;
import com.valmerio.ValmeRioConfig;
import com.valmerio.block.ValmeRioBlocks;
import com.valmerio.client.ClientEvents;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Quarry: clears the frame volume, builds a frame around the mining area, then mines
 * the area layer by layer with a moving arm. Drops go into a pipe or inventory above
 * the quarry, or are dropped into the world.
 */
public class QuarryBlockEntity extends BlockEntity {
    /**
     * CAPACITY sizes the energy buffer and MAX_RECEIVE caps how much a single insert call can add.
     */
    private static final int CAPACITY        = 10_000_000;
    private static final int MAX_RECEIVE     = 1_000_000;
    /**
     * Per-tick energy bounds, each multiplied by the configured energy multiplier before use:
     * below the scaled minimum mining pauses, and at the scaled maximum travel time reaches
     * MIN_MOVE_TICKS before any extra speed bonus.
     */
    private static final int MIN_FE_PER_TICK = 40;
    private static final int MAX_FE_PER_TICK = 120;
    /**
     * Travel time between mining targets runs from MAX_MOVE_TICKS at the minimum draw down to
     * MIN_MOVE_TICKS at MAX_FE_PER_TICK; computeMoveTicks can go lower still when more energy is
     * drawn.
     */
    private static final int MIN_MOVE_TICKS  = 12;
    private static final int MAX_MOVE_TICKS  = 100;
    /**
     * Cost of each position cleared or framed (scaled by the multiplier, truncated to int), and
     * the cap on positions handled per tick in those two phases.
     */
    private static final int ENERGY_PER_FRAME = 100;
    private static final int FRAME_BLOCKS_PER_TICK = 4;
    private static final int DEFAULT_SIZE = 9;
    /**
     * The frame rises from the controller's Y to this many blocks above it, so the clear volume is
     * FRAME_HEIGHT + 1 layers tall.
     */
    private static final int FRAME_HEIGHT = 5;
    /**
     * Throttles client updates while mining; the clear and frame phases use a fixed 8 ticks
     * instead.
     */
    private static final int SYNC_INTERVAL = 10;
    /**
     * The rescan runs every RESCAN_CHECK_INTERVAL mining ticks, inspects at most RESCAN_BATCH_SIZE
     * positions per run, and stops adding once RESCAN_QUEUE_LIMIT targets wait.
     */
    private static final int RESCAN_CHECK_INTERVAL = 10;
    private static final int RESCAN_BATCH_SIZE = 2048;
    private static final int RESCAN_QUEUE_LIMIT = 256;

    /**
     * Saved by ordinal, so constants must keep their order; the normal flow is IDLE,
     * CLEARING_AREA, BUILDING_FRAME, MINING, DONE, and MINING falls back to BUILDING_FRAME when
     * the frame is found broken.
     */
    public enum QuarryState {
        IDLE,
        BUILDING_FRAME,
        MINING,
        DONE,
        CLEARING_AREA
    }

    /**
     * One-slot item handler shared by all quarries: slot 0 always reports empty with zero capacity
     * and insert and extract both return 0, so nothing moves through it; any other slot index
     * throws IndexOutOfBoundsException.
     */
    private static final ResourceHandler<ItemResource> TOP_ITEM_HANDLER = new ResourceHandler<ItemResource>() {
        @Override
        public int size() {
            return 1;
        }

        @Override
        public ItemResource getResource(int index) {
            checkIndex(index);
            return ItemResource.EMPTY;
        }

        @Override
        public long getAmountAsLong(int index) {
            checkIndex(index);
            return 0L;
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            checkIndex(index);
            return 0L;
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            checkIndex(index);
            // Reports any non-empty resource as valid even though insert accepts none of it.
            return !resource.isEmpty();
        }

        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            checkIndex(index);
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            return 0;
        }

        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            checkIndex(index);
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            return 0;
        }

        private void checkIndex(int index) {
            if (index != 0) throw new IndexOutOfBoundsException(index);
        }
    };

    /**
     * Built with a max extract of 0, so external extract calls take nothing; the quarry pays its
     * own costs through extractInternal.
     */
    private static final class QuarryEnergyStorage extends SimpleEnergyHandler {
        QuarryEnergyStorage(int capacity, int maxReceive) {
            super(capacity, maxReceive, 0);
        }

        /**
         * Draws directly from the stored amount with no per-call limit and returns what was
         * actually taken; e.g. with 30 stored, a request of 100 takes 30 and leaves 0.
         */
        int extractInternal(int amount) {
            int extracted = Math.min(energy, amount);
            if (extracted > 0) energy -= extracted;
            return extracted;
        }
    }

    private final QuarryEnergyStorage energyStorage = new QuarryEnergyStorage(CAPACITY, MAX_RECEIVE);
    private QuarryState state = QuarryState.IDLE;
    private int fortuneLevel = 0;
    private boolean silkTouch = false;
    private boolean fluidVoiding = false;

    // Mining area (absolute coordinates, inclusive both corners)
    private BlockPos areaMin, areaMax;

    // Mining cursor — starts at (areaMin.X, worldPosition.Y - 1, areaMin.Z)
    private int currentX, currentY, currentZ;

    // Frame block positions: bottom ring, four vertical edges and top ring around the mining area.
    private final List<BlockPos> framePlan = new ArrayList<>();
    /**
     * Index of the next framePlan entry to place; reset to 0 on start and whenever the integrity
     * check fails, since positions already holding frame blocks are passed over for free.
     */
    private int frameBuildIndex;
    /**
     * Number of framePlan entries the integrity check walks; set to the plan size each time the
     * plan is built.
     */
    private int framePlanFrameEnd = 0;

    // Clear-area plan: clears the frame volume before the frame is built.
    private final List<BlockPos> clearPlan = new ArrayList<>();
    /**
     * Index of the next clearPlan entry; set back to 0 when clearing finishes.
     */
    private int clearBuildIndex;

    // Forced chunks must be reloaded after world reload for resumed jobs.
    private final Set<Long> forcedChunks = new HashSet<>();
    /**
     * Set on load while a job is in progress, because forcedChunks is not saved; the next server
     * tick forces the area chunks again.
     */
    private boolean needsChunkReload;

    // Throttle for periodic client sync
    private int syncTimer;

    // Periodic rescan between the quarry and the cursor level for blocks that appeared
    // after the sweep passed; these are mined before the sweep resumes.
    private final Deque<BlockPos> rescanQueue = new ArrayDeque<>();
    /**
     * Mirrors rescanQueue as BlockPos.asLong keys so a position is never queued twice; keys leave
     * it as their entries are polled.
     */
    private final Set<Long> queuedRescanTargets = new HashSet<>();
    /**
     * Counts mining ticks toward the next rescan batch.
     */
    private int rescanTimer;
    /**
     * rescanScan holds the resumable scan position; resume holds the sweep cursor and direction
     * while the cursor is detoured to a rescan target, and resumeCursorSaved says whether those
     * values are live.
     */
    private int rescanScanX, rescanScanY, rescanScanZ;
    private boolean resumeCursorSaved;
    private int resumeX, resumeY, resumeZ;
    private boolean resumeSweepPositiveX;

    // Arm target, synced to the client for rendering
    private double targetArmX, targetArmY, targetArmZ;
    // Client-only lerp buffers
    private double prevArmX, prevArmY, prevArmZ;
    /**
     * Smoothed client arm position; the prev values hold the arm one tick earlier.
     */
    private double armX, armY, armZ;

    // Server-only move countdown
    private int moveTicksRemaining = 0;
    /**
     * Computed on the server each time the arm sets off and synced; clients read it to set their
     * smoothing rate.
     */
    private int currentMoveTicks = MIN_MOVE_TICKS; // last computed move duration — used client side
    /**
     * Direction of the current X pass; it flips at each row end so the sweep snakes back and
     * forth.
     */
    private boolean sweepPositiveX = true;

    private static final double CLIENT_LERP_SPEED = 0.15;

    public QuarryBlockEntity(BlockPos pos, BlockState state) {
        super(ValmeRioBlockEntities.QUARRY.get(), pos, state);
    }

    public EnergyHandler getEnergyStorage() { return energyStorage; }
    public ResourceHandler<ItemResource> getTopItemHandler() { return TOP_ITEM_HANDLER; }

    public QuarryState getState()       { return state; }
    /**
     * True only in the three working states and only while at least MIN_FE_PER_TICK is stored;
     * this threshold is not multiplied by the energy multiplier, unlike the one tickMining uses.
     */
    public boolean isOperating()        {
        return (state == QuarryState.CLEARING_AREA || state == QuarryState.BUILDING_FRAME
                || state == QuarryState.MINING) && energyStorage.getAmountAsInt() >= MIN_FE_PER_TICK;
    }
    public int    getCurrentMoveTicks() { return currentMoveTicks; }
    public BlockPos getAreaMin()        { return areaMin; }
    public BlockPos getAreaMax()        { return areaMax; }

    public double getArmX()         { return armX; }
    public double getArmY()         { return armY; }
    public double getArmZ()         { return armZ; }
    public double getPrevArmX()     { return prevArmX; }
    public double getPrevArmY()     { return prevArmY; }
    public double getPrevArmZ()     { return prevArmZ; }
    public double getTargetArmX()   { return targetArmX; }
    public double getTargetArmY()   { return targetArmY; }
    public double getTargetArmZ()   { return targetArmZ; }
    public int getMoveTicksRemaining() { return moveTicksRemaining; }
    /**
     * The position last cleared or framed; null after each of those phases ends and while mining.
     */
    public BlockPos getCurrentFramePos() { return currentFramePos; }

    /**
     * Nothing is checked here: plans and loops iterate from min to max on each axis, so min must
     * not exceed max on X or Z. Only X and Z are used, and the plans are built from these corners
     * on the next IDLE tick.
     */
    public void setMiningArea(BlockPos min, BlockPos max) {
        this.areaMin = min;
        this.areaMax = max;
        setChanged();
    }

    /**
     * Static adapters for the block's ticker; all server work happens in tick and all client
     * smoothing in tickClient.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState blockState, QuarryBlockEntity be) {
        be.tick();
    }

    public static void clientTick(Level level, BlockPos pos, BlockState blockState, QuarryBlockEntity be) {
        be.tickClient();
        ClientEvents.tickOperatingSound(be);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // The operating sound exists only on the client, so it is stopped only there.
        if (level != null && level.isClientSide()) ClientEvents.stopOperatingSound(this);
    }

    /**
     * Runs only while mining; the current arm is copied to prev before moving so the two stay one
     * tick apart.
     */
    private void tickClient() {
        if (state != QuarryState.MINING) return;

        prevArmX = armX;
        prevArmY = armY;
        prevArmZ = armZ;

        // Exponential smoothing set so that after mt ticks only 5% of the gap remains, each tick
        // keeping 0.05^(1/mt) of it. For mt = 12 that keeps about 0.78 per tick, a lerp speed near
        // 0.22; mt = 1 jumps straight to the target.
        int mt = Math.max(1, currentMoveTicks);
        double lerpSpeed = (mt == 1) ? 1.0 : 1.0 - Math.pow(0.05, 1.0 / mt);
        armX += (targetArmX - armX) * lerpSpeed;
        armY += (targetArmY - armY) * lerpSpeed;
        armZ += (targetArmZ - armZ) * lerpSpeed;
    }

    private void tick() {
        // All mining logic runs on the server; client copies only receive synced data.
        if (level == null || level.isClientSide()) return;

        // Reload forced chunks for resumed jobs
        if (needsChunkReload && (state == QuarryState.CLEARING_AREA || state == QuarryState.BUILDING_FRAME || state == QuarryState.MINING)) {
            // Tickets are restored before the state handler so a resumed job never edits unloaded
            // chunks.
            forceChunks();
            needsChunkReload = false;
        }

        // DONE falls into default and does nothing.
        switch (state) {
            case IDLE           -> tickIdle();
            case BUILDING_FRAME -> tickBuildingFrame();
            case MINING         -> tickMining();
            case CLEARING_AREA  -> tickClearingArea();
            default -> {}
        }
    }

    /**
     * Waits until both corners are set, then builds both plans, places the cursor and arm, forces
     * chunks and moves to CLEARING_AREA, all in one tick.
     */
    private void tickIdle() {
        if (areaMin == null || areaMax == null) return;

        // The frame sits one block outside the mining area on X and Z; e.g. area X 0..8 gives
        // frame X -1..9, 11 blocks across.
        int fMinX = areaMin.getX() - 1, fMaxX = areaMax.getX() + 1;
        int fMinZ = areaMin.getZ() - 1, fMaxZ = areaMax.getZ() + 1;
        int baseY = worldPosition.getY(); // frame bottom = controller level
        int topY = baseY + FRAME_HEIGHT;

        // Build frame plan: ground ring, four vertical edges, and top ring.
        framePlan.clear();
        // With an 11 by 11 frame footprint each ring holds 40 positions and the four edges add 4 ×
        // (FRAME_HEIGHT - 1) = 16, so the plan has 96 positions before the controller positions
        // are removed.
        addRing(framePlan, fMinX, fMaxX, fMinZ, fMaxZ, baseY);
        for (int y = baseY + 1; y < topY; y++) {
            framePlan.add(new BlockPos(fMinX, y, fMinZ));
            framePlan.add(new BlockPos(fMaxX, y, fMinZ));
            framePlan.add(new BlockPos(fMinX, y, fMaxZ));
            framePlan.add(new BlockPos(fMaxX, y, fMaxZ));
        }
        addRing(framePlan, fMinX, fMaxX, fMinZ, fMaxZ, topY);
        // The controller's own position, and the output block above it, are left out of both plans
        // so they are never broken or overwritten.
        framePlan.removeIf(p -> p.equals(worldPosition) || p.equals(worldPosition.above()));
        framePlanFrameEnd = framePlan.size();

        // Clear plan: all blocks within the frame bounds from the quarry level up to the frame top.
        clearPlan.clear();
        // Covers the whole box, interior included: an 11 by 11 footprint over 6 layers gives 726
        // positions, less the two excluded ones when they lie inside it.
        for (int y = baseY; y <= topY; y++) {
            for (int x = fMinX; x <= fMaxX; x++) {
                for (int z = fMinZ; z <= fMaxZ; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!p.equals(worldPosition) && !p.equals(worldPosition.above())) clearPlan.add(p);
                }
            }
        }

        // Both phases start from the first entry of their freshly built lists.
        frameBuildIndex = 0;
        clearBuildIndex = 0;
        currentFramePos = null;

        // The cursor begins at the min-X, min-Z corner of the layer just below the controller and
        // is moved forward to the first position worth mining; that skip can already void fluids.
        currentX = areaMin.getX();
        currentZ = areaMin.getZ();
        currentY = worldPosition.getY() - 1;
        skipToNextSolid();

        // The arm target is the centre of the cursor block; the arm and prev values are snapped to
        // it so no smoothing starts from stale values.
        targetArmX = currentX + 0.5;
        targetArmY = currentY + 0.5;
        targetArmZ = currentZ + 0.5;
        armX = targetArmX; armY = targetArmY; armZ = targetArmZ;
        prevArmX = armX; prevArmY = armY; prevArmZ = armZ;

        // Tickets go on before the first world edit of the job, and the rescan restarts at the top
        // of the new area.
        forceChunks();
        resetRescanState();
        state = QuarryState.CLEARING_AREA;
        setChanged();
        syncToClient();
    }

    private BlockPos currentFramePos = null;
    private int integrityCheckTimer = 0;

    /**
     * Walks framePlan from frameBuildIndex, placing at most FRAME_BLOCKS_PER_TICK per tick and
     * stopping early when the buffer cannot pay for the next one; the index persists, so the next
     * tick continues where this one stopped.
     */
    private void tickBuildingFrame() {
        double energyMult = ValmeRioConfig.QUARRY_ENERGY_MULTIPLIER.get();
        // Truncated to int: with a multiplier of 1.5 each position costs 150.
        int frameEnergy = (int)(ENERGY_PER_FRAME * energyMult);
        int placed = 0;

        while (frameBuildIndex < framePlan.size()
                && placed < FRAME_BLOCKS_PER_TICK
                && energyStorage.getAmountAsInt() >= frameEnergy) {
            BlockPos framePos = framePlan.get(frameBuildIndex);
            BlockState existing = level.getBlockState(framePos);
            // Positions already holding a frame block cost nothing and do not count toward the
            // per-tick limit, so a rebuild restarting at index 0 quickly passes the intact part.
            if (existing.is(ValmeRioBlocks.QUARRY_FRAME.get())) {
                frameBuildIndex++;
                continue;
            }

            // A solid, fluid-free block is broken first and its drops ejected; air and
            // fluid-holding positions are overwritten by the frame directly.
            if (!existing.isAir() && existing.getFluidState().isEmpty()) {
                float speed = existing.getDestroySpeed(level, framePos);
                // Unbreakable blocks (negative destroy speed) and blacklisted blocks stay put,
                // leaving a gap that isFrameIntact tolerates.
                if (speed < 0.0F || isBlacklisted(existing)) {
                    frameBuildIndex++;
                    continue;
                }
                if (level instanceof ServerLevel serverLevel) {
                    for (ItemStack drop : Block.getDrops(existing, serverLevel, framePos, level.getBlockEntity(framePos))) {
                        ejectItem(drop);
                    }
                }
                level.setBlock(framePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }

            level.setBlock(framePos, ValmeRioBlocks.QUARRY_FRAME.get().defaultBlockState(), Block.UPDATE_ALL);
            currentFramePos = framePos;
            energyStorage.extractInternal(frameEnergy);
            placed++;
            frameBuildIndex++;
        }

        syncTimer++;
        if (syncTimer >= 8) { syncTimer = 0; syncToClient(); }

        // Once every entry has been passed, mining begins from the cursor set up by tickIdle.
        if (frameBuildIndex >= framePlan.size()) {
            currentFramePos = null;
            state = QuarryState.MINING;
            syncToClient();
        }
        setChanged();
    }

    /**
     * Same batching and energy rules as frame building, over clearPlan; this phase only removes
     * blocks.
     */
    private void tickClearingArea() {
        double energyMult = ValmeRioConfig.QUARRY_ENERGY_MULTIPLIER.get();
        int frameEnergy = (int)(ENERGY_PER_FRAME * energyMult);
        int processed = 0;
        while (clearBuildIndex < clearPlan.size()
                && processed < FRAME_BLOCKS_PER_TICK
                && energyStorage.getAmountAsInt() >= frameEnergy) {
            BlockPos clearPos = clearPlan.get(clearBuildIndex);
            BlockState existing = level.getBlockState(clearPos);
            // Air and any block holding fluid are left alone at no cost, so fluids remain inside
            // the box.
            if (existing.isAir() || !existing.getFluidState().isEmpty()) {
                clearBuildIndex++;
                continue;
            }
            float speed = existing.getDestroySpeed(level, clearPos);
            if (speed < 0.0F || isBlacklisted(existing)) {
                clearBuildIndex++;
                continue;
            }

            if (level instanceof ServerLevel serverLevel) {
                // Uses the getDrops overload without a tool, so fortune and silk touch do not
                // apply while clearing.
                for (ItemStack drop : Block.getDrops(existing, serverLevel, clearPos, level.getBlockEntity(clearPos))) {
                    ejectItem(drop);
                }
            }
            level.setBlock(clearPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

            currentFramePos = clearPos;
            energyStorage.extractInternal(frameEnergy);
            processed++;
            clearBuildIndex++;
        }

        syncTimer++;
        if (syncTimer >= 8) { syncTimer = 0; syncToClient(); }

        // Clearing hands off to frame building; frameBuildIndex was already reset in tickIdle.
        if (clearBuildIndex >= clearPlan.size()) {
            currentFramePos = null;
            clearBuildIndex = 0;
            state = QuarryState.BUILDING_FRAME;
            syncToClient();
        }
        setChanged();
    }

    /**
     * Checks the frame every 40 ticks, feeds the rescan, pays energy, then either counts down
     * travel time or, on arrival, handles the target and picks the next one.
     */
    private void tickMining() {
        // Periodic frame integrity check: if any frame block is missing,
        // go back to building the frame.
        if (++integrityCheckTimer >= 40) {
            integrityCheckTimer = 0;
            // Any missing frame slot sends the quarry back to BUILDING_FRAME with travel
            // cancelled; the cursor is kept for when mining resumes.
            if (!framePlan.isEmpty() && !isFrameIntact()) {
                frameBuildIndex = 0;
                moveTicksRemaining = 0;
                state = QuarryState.BUILDING_FRAME;
                syncToClient();
                setChanged();
                return;
            }
        }

        // The rescan runs on schedule even when there is too little energy to mine.
        if (++rescanTimer >= RESCAN_CHECK_INTERVAL) {
            rescanTimer = 0;
            queueRescanCandidates();
        }

        // Consume as much energy as available up to the scaled cap; below the scaled minimum the quarry pauses.
        double energyMult = ValmeRioConfig.QUARRY_ENERGY_MULTIPLIER.get();
        // Example with multiplier 1 and a configured cap of 480: with 300 stored, 300 is drawn;
        // with 30 stored, below the minimum of 40, nothing is drawn and the travel countdown does
        // not advance, pausing the arm.
        int scaledMin = (int)(MIN_FE_PER_TICK * energyMult);
        int scaledMaxCap = (int)(ValmeRioConfig.QUARRY_MAX_FE_PER_TICK.get() * energyMult);
        int available = energyStorage.getAmountAsInt();
        int feConsumed = Math.min(available, scaledMaxCap);
        if (feConsumed < scaledMin) return;
        // Energy is drawn every tick mining runs, including ticks spent travelling, not only when
        // a block breaks.
        energyStorage.extractInternal(feConsumed);
        setChanged();

        // Still travelling: count down and sync periodically without touching the world.
        if (moveTicksRemaining > 0) {
            moveTicksRemaining--;
            syncTimer++;
            if (syncTimer >= SYNC_INTERVAL) { syncTimer = 0; syncToClient(); }
            return;
        }

        // Arrived at the target: void the fluid or break the block.
        BlockPos targetPos = new BlockPos(currentX, currentY, currentZ);
        BlockState targetState = level.getBlockState(targetPos);

        // With voiding on, a fluid at the target is removed in place of breaking; otherwise only a
        // solid, breakable, non-blacklisted block is broken, and anything else is passed over.
        boolean voidedFluid = tryVoidFluid(targetPos, targetState);
        if (voidedFluid) {
            level.levelEvent(null, 2001, targetPos, Block.getId(targetState));
        } else if (!targetState.isAir() && targetState.getFluidState().isEmpty()
                && targetState.getDestroySpeed(level, targetPos) >= 0.0F
                && !isBlacklisted(targetState)
                && level instanceof ServerLevel serverLevel) {
            // Drops are computed before the block is set to air, while its state and block entity
            // still exist, and use the enchanted tool stack so fortune or silk touch apply.
            List<ItemStack> drops = Block.getDrops(targetState, serverLevel, targetPos,
                    level.getBlockEntity(targetPos), null, buildToolStack());
            level.setBlock(targetPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            level.levelEvent(null, 2001, targetPos, Block.getId(targetState));
            for (ItemStack drop : drops) ejectItem(drop);
        }

        // A live resume cursor means the block just handled was a rescan detour, so the sweep
        // returns to its saved position, which was already advanced past mined blocks, rather than
        // advancing again.
        if (resumeCursorSaved) {
            restoreCursorFromResume();
        } else {
            advanceCursorSkippingAir();
            // advanceZOrY may have set DONE after the bottom layer; the arm is then left where it
            // is.
            if (state == QuarryState.DONE) return;
        }

        // A queued rescan target, if any, replaces the cursor for the next move.
        redirectToQueuedTarget();

        targetArmX = currentX + 0.5;
        targetArmY = currentY + 0.5;
        targetArmZ = currentZ + 0.5;

        // Travel time follows this tick's draw; at multipliers of 1 a draw of 80 gives 56 ticks.
        int moveTicks = computeMoveTicks(feConsumed);
        moveTicksRemaining = moveTicks;
        currentMoveTicks = moveTicks;

        syncTimer++;
        if (syncTimer >= SYNC_INTERVAL) { syncTimer = 0; syncToClient(); }
        setChanged();
    }

    /**
     * Moves a persistent scan position through the region from the layer under the controller down
     * to the cursor's layer, queueing positions that still hold a breakable block; each call
     * advances up to RESCAN_BATCH_SIZE positions and wraps back to the top after the lowest layer.
     */
    private void queueRescanCandidates() {
        if (level == null || areaMin == null || areaMax == null) return;
        if (rescanQueue.size() >= RESCAN_QUEUE_LIMIT) return;

        int minX = areaMin.getX();
        int maxX = areaMax.getX();
        int minZ = areaMin.getZ();
        int maxZ = areaMax.getZ();
        int maxY = worldPosition.getY() - 1;
        // The cursor's own layer is included, so positions on it that the sweep has not reached
        // yet can be queued too.
        int minY = Math.max(level.getMinY(), currentY);
        if (minY > maxY) return;

        // A scan position outside the current bounds, such as all zeros after a fresh load,
        // restarts the scan at the top min corner.
        if (rescanScanY > maxY || rescanScanY < minY
                || rescanScanX < minX || rescanScanX > maxX
                || rescanScanZ < minZ || rescanScanZ > maxZ) {
            rescanScanX = minX;
            rescanScanY = maxY;
            rescanScanZ = minZ;
        }

        for (int scanned = 0; scanned < RESCAN_BATCH_SIZE && rescanQueue.size() < RESCAN_QUEUE_LIMIT; scanned++) {
            BlockPos scanPos = new BlockPos(rescanScanX, rescanScanY, rescanScanZ);
            // The current target and the saved sweep position are left out because they will be
            // mined anyway.
            boolean sameAsCursor = rescanScanX == currentX && rescanScanY == currentY && rescanScanZ == currentZ;
            boolean sameAsResume = resumeCursorSaved && rescanScanX == resumeX && rescanScanY == resumeY && rescanScanZ == resumeZ;
            if (!sameAsCursor && !sameAsResume && isBreakCandidate(scanPos)) {
                long key = scanPos.asLong();
                if (queuedRescanTargets.add(key)) {
                    rescanQueue.addLast(scanPos.immutable());
                }
            }
            advanceRescanCursor(minX, maxX, minZ, maxZ, minY, maxY);
        }
    }

    /**
     * Steps X, then Z, then down one layer, wrapping Y back to maxY below minY; it always moves in
     * +X, unlike the serpentine mining sweep.
     */
    private void advanceRescanCursor(int minX, int maxX, int minZ, int maxZ, int minY, int maxY) {
        rescanScanX++;
        if (rescanScanX > maxX) {
            rescanScanX = minX;
            rescanScanZ++;
            if (rescanScanZ > maxZ) {
                rescanScanZ = minZ;
                rescanScanY--;
                if (rescanScanY < minY) rescanScanY = maxY;
            }
        }
    }

    /**
     * The same test the mining step applies before breaking: not air, no fluid, destroy speed not
     * negative, not blacklisted.
     */
    private boolean isBreakCandidate(BlockPos pos) {
        if (level == null) return false;
        BlockState state = level.getBlockState(pos);
        return !state.isAir()
                && state.getFluidState().isEmpty()
                && state.getDestroySpeed(level, pos) >= 0.0F
                && !isBlacklisted(state);
    }

    /**
     * Pops targets until one still needs breaking, dropping stale entries. Only the first detour
     * saves the sweep cursor, so chained detours all return to the same sweep position.
     */
    private void redirectToQueuedTarget() {
        while (!rescanQueue.isEmpty()) {
            BlockPos queued = rescanQueue.pollFirst();
            queuedRescanTargets.remove(queued.asLong());
            if (!isBreakCandidate(queued)) continue;

            if (!resumeCursorSaved) {
                resumeX = currentX;
                resumeY = currentY;
                resumeZ = currentZ;
                resumeSweepPositiveX = sweepPositiveX;
                resumeCursorSaved = true;
            }
            currentX = queued.getX();
            currentY = queued.getY();
            currentZ = queued.getZ();
            return;
        }
    }

    /**
     * Puts back the saved sweep position and direction and marks the resume values as no longer
     * live.
     */
    private void restoreCursorFromResume() {
        currentX = resumeX;
        currentY = resumeY;
        currentZ = resumeZ;
        sweepPositiveX = resumeSweepPositiveX;
        resumeCursorSaved = false;
    }

    /**
     * Empties the queue and its key set and moves the scan to the top min corner of the area; with
     * no area set the scan position is left as it was.
     */
    private void resetRescanState() {
        rescanQueue.clear();
        queuedRescanTargets.clear();
        rescanTimer = 0;
        resumeCursorSaved = false;
        if (areaMin != null) {
            rescanScanX = areaMin.getX();
            rescanScanY = worldPosition.getY() - 1;
            rescanScanZ = areaMin.getZ();
        }
    }

    /**
     * First stage: t maps the draw linearly from the scaled minimum (t = 0, MAX_MOVE_TICKS) to the
     * scaled MAX_FE_PER_TICK (t = 1, MIN_MOVE_TICKS); at multiplier 1 a draw of 80 gives t = 0.5
     * and 100 - 0.5 × 88 = 56 ticks.
     */
    private int computeMoveTicks(int feConsumed) {
        // Scale energy thresholds with the config multiplier so t=0/t=1 match actual feConsumed
        double energyMult = ValmeRioConfig.QUARRY_ENERGY_MULTIPLIER.get();
        double scaledMin = MIN_FE_PER_TICK * energyMult;
        double scaledBase = MAX_FE_PER_TICK * energyMult;
        double t = Math.max(0.0, Math.min(1.0, (feConsumed - scaledMin) / (scaledBase - scaledMin)));
        double baseTicks = MAX_MOVE_TICKS + t * (MIN_MOVE_TICKS - MAX_MOVE_TICKS);

        double maxCap = ValmeRioConfig.QUARRY_MAX_FE_PER_TICK.get() * energyMult;
        double maxMult = ValmeRioConfig.QUARRY_MAX_ENERGY_SPEED_MULT.get();
        double energySpeedMult = 1.0;
        // Above the base, a bonus grows with the logarithm of the draw between base and configured
        // cap. Example at multiplier 1, cap 480, max speed multiplier 2: a draw of 240 gives logT
        // = ln 2 / ln 4 = 0.5, a bonus of 1.5, and 12 / 1.5 = 8 ticks.
        if (feConsumed > scaledBase && maxCap > scaledBase && maxMult > 1.0) {
            double logT = Math.log(feConsumed / scaledBase) / Math.log(maxCap / scaledBase);
            logT = Math.max(0.0, Math.min(1.0, logT));
            energySpeedMult = 1.0 + (maxMult - 1.0) * logT;
        }
        // The configured speed multiplier divides the result, which is truncated and kept at 1
        // tick or more.
        double rawTicks = baseTicks / energySpeedMult / ValmeRioConfig.QUARRY_SPEED_MULTIPLIER.get();
        return Math.max(1, (int) rawTicks);
    }

    /**
     * Used while advancing the cursor; a fluid that gets voided counts as skipped because the
     * position is air afterwards, and a null level counts as skip.
     */
    private boolean shouldSkip(BlockPos pos) {
        if (level == null) return true;
        BlockState s = level.getBlockState(pos);
        if (tryVoidFluid(pos, s)) return true;
        return s.isAir()
                || !s.getFluidState().isEmpty()
                || s.getDestroySpeed(level, pos) < 0.0F
                || isBlacklisted(s);
    }

    /**
     * Any block with a non-empty fluid state is replaced by air, which includes blocks that merely
     * hold fluid as well as fluid blocks themselves.
     */
    private boolean tryVoidFluid(BlockPos pos, BlockState state) {
        if (!canVoidFluids() || state.getFluidState().isEmpty()) return false;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }

    /**
     * Skips at most one layer's worth plus one positions per call, 82 for a 9 by 9 area, so a
     * longer empty run is finished over later arrivals, with the arm travelling to positions that
     * hold nothing to break.
     */
    private void advanceCursorSkippingAir() {
        advanceCursor();
        if (state == QuarryState.DONE) return;
        int xSpan = areaMax.getX() - areaMin.getX() + 1;
        int zSpan = areaMax.getZ() - areaMin.getZ() + 1;
        int maxSkip = xSpan * zSpan + 1;
        for (int skipped = 0; skipped < maxSkip && shouldSkip(new BlockPos(currentX, currentY, currentZ)); skipped++) {
            advanceCursor();
            if (state == QuarryState.DONE) return;
        }
    }

    /**
     * The guard covers every position from the controller's Y down to the world minimum, so one
     * call can scan the whole column; it runs when a job starts.
     */
    private void skipToNextSolid() {
        if (level == null || areaMin == null) return;
        int xSpan = areaMax.getX() - areaMin.getX() + 1;
        int zSpan = areaMax.getZ() - areaMin.getZ() + 1;
        int totalBlocks = xSpan * zSpan * (worldPosition.getY() - level.getMinY() + 1);
        int guard = 0;
        while (guard++ < totalBlocks && shouldSkip(new BlockPos(currentX, currentY, currentZ))) {
            advanceCursor();
            if (state == QuarryState.DONE) return;
        }
    }

    /**
     * Returns an empty stack when no enchantment is set, giving plain drops; otherwise a diamond
     * pickaxe with silk touch, or with fortune at fortuneLevel. applyEnchantedBook keeps the two
     * exclusive, and silk touch is checked first.
     */
    private ItemStack buildToolStack() {
        if (!(level instanceof ServerLevel serverLevel)) return ItemStack.EMPTY;
        if (fortuneLevel == 0 && !silkTouch) return ItemStack.EMPTY;
        ItemStack tool = new ItemStack(Items.DIAMOND_PICKAXE);
        var enchLookup = serverLevel.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        if (silkTouch) {
            enchLookup.get(Enchantments.SILK_TOUCH).ifPresent(h -> tool.enchant(h, 1));
        } else {
            enchLookup.get(Enchantments.FORTUNE).ifPresent(h -> tool.enchant(h, fortuneLevel));
        }
        return tool;
    }

    /**
     * Only silk touch and fortune are read, and each turns the other off, so with both on one book
     * the later entry in iteration order wins. Fortune is clamped to 1..3, so level 5 becomes 3.
     * Returns false with nothing changed when the config disables enchantments or the book has
     * neither.
     */
    public boolean applyEnchantedBook(ItemEnchantments enchants) {
        if (!ValmeRioConfig.QUARRY_ENCHANTMENTS_ENABLED.get()) return false;
        boolean applied = false;
        for (var entry : enchants.entrySet()) {
            Holder<Enchantment> h = entry.getKey();
            int lvl = entry.getValue();
            if (h.is(Enchantments.SILK_TOUCH)) {
                silkTouch = true;
                fortuneLevel = 0;
                applied = true;
            } else if (h.is(Enchantments.FORTUNE)) {
                fortuneLevel = Math.max(1, Math.min(lvl, 3));
                silkTouch = false;
                applied = true;
            }
        }
        if (applied) { setChanged(); syncToClient(); }
        return applied;
    }

    public int getFortuneLevel() { return fortuneLevel; }
    public boolean hasSilkTouch() { return silkTouch; }
    public boolean hasFluidVoiding() { return fluidVoiding; }

    /**
     * One-way switch: returns true only on the call that turns it on, and false when it is already
     * on or disabled in config.
     */
    public boolean enableFluidVoiding() {
        if (!ValmeRioConfig.QUARRY_FLUID_VOIDING_ENABLED.get() || fluidVoiding) return false;
        fluidVoiding = true;
        setChanged();
        syncToClient();
        return true;
    }

    /**
     * The config is read on every call, so turning the option off stops voiding even for quarries
     * whose flag is set.
     */
    private boolean canVoidFluids() {
        return fluidVoiding && ValmeRioConfig.QUARRY_FLUID_VOIDING_ENABLED.get();
    }

    /**
     * Matches the block's registry id string, in namespace:path form, against the configured list.
     */
    private boolean isBlacklisted(BlockState state) {
        String key = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        return ValmeRioConfig.QUARRY_BLACKLIST.get().contains(key);
    }

    /**
     * Schedules a block tick on each plan position that still holds a frame block, staggered by
     * plan order over about 40 ticks; e.g. with 96 entries, index 48 gets 1 + 48 × 40 / 96 = 21
     * ticks and index 95 gets 40. What happens then is up to the frame block's own tick handling.
     */
    public void scheduleFrameRemoval() {
        if (level == null || level.isClientSide() || framePlan.isEmpty()) return;
        int count = framePlan.size();
        for (int i = 0; i < count; i++) {
            BlockPos fp = framePlan.get(i);
            if (level.getBlockState(fp).is(ValmeRioBlocks.QUARRY_FRAME.get())) {
                int delay = 1 + (i * 40 / Math.max(1, count));
                level.scheduleTick(fp, ValmeRioBlocks.QUARRY_FRAME.get(), delay);
            }
        }
    }

    /**
     * Tries the pipe above first, then any item handler exposed on the bottom face of the block
     * above, and spawns whatever is left as an item entity just above the controller, moving
     * upward.
     */
    private void ejectItem(ItemStack stack) {
        if (stack.isEmpty() || level == null) return;

        stack = insertIntoValmeRioPipeAbove(stack);
        if (stack.isEmpty()) return;

        var handler = level.getCapability(Capabilities.Item.BLOCK, worldPosition.above(), Direction.DOWN);
        if (handler != null) {
            stack = insertItemReturnRemaining(handler, stack);
            if (stack.isEmpty()) return;
        }

        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 1.2;
        double z = worldPosition.getZ() + 0.5;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        entity.setDeltaMovement(0.0, 0.2, 0.0);
        level.addFreshEntity(entity);
    }

    /**
     * Finds the pipe by its exact class name and calls its getItemHandler by reflection, inserting
     * into slot 0 for real and returning the remainder. Any other block entity, a handler of
     * another type, or a reflection failure returns the stack unchanged, and failures are logged
     * as warnings.
     */
    private ItemStack insertIntoValmeRioPipeAbove(ItemStack stack) {
        if (stack.isEmpty() || level == null) return ItemStack.EMPTY;
        BlockEntity blockEntity = level.getBlockEntity(worldPosition.above());
        if (blockEntity == null) return stack;
        if (!blockEntity.getClass().getName().equals("com.valmerio.pipes.blockentity.PipeBlockEntity")) return stack;

        try {
            Object handler = blockEntity.getClass().getMethod("getItemHandler").invoke(blockEntity);
            if (!(handler instanceof IItemHandler itemHandler)) return stack;
            return itemHandler.insertItem(0, stack, false);
        } catch (ReflectiveOperationException exception) {
            ValmeRio.LOGGER.warn("Failed to insert quarry output into ValmeRio Pipes item handler", exception);
            return stack;
        }
    }

    /**
     * Offers the whole stack in one transaction and commits at once, returning a copy sized to
     * what did not fit: 64 offered and 40 accepted returns 24.
     */
    private ItemStack insertItemReturnRemaining(ResourceHandler<ItemResource> handler, ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        try (Transaction transaction = openItemTransferTransaction()) {
            int inserted = handler.insert(ItemResource.of(stack), stack.getCount(), transaction);
            transaction.commit();
            int leftover = stack.getCount() - inserted;
            return leftover == 0 ? ItemStack.EMPTY : stack.copyWithCount(leftover);
        }
    }

    /**
     * Opens the transaction with whatever transaction is currently open passed as its outer.
     */
    private Transaction openItemTransferTransaction() {
        return Transaction.open(Transaction.getCurrentOpenedTransaction());
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private void advanceCursor() {
        // Serpentine sweep: X runs back and forth between the area edges, and at each end the
        // cursor stays on the edge column, flips direction and moves on in Z or down a layer. On X
        // 0..8, after 8 comes 8 on the next row, then 7, 6 and onward.
        if (sweepPositiveX) {
            currentX++;
            if (currentX > areaMax.getX()) {
                currentX = areaMax.getX();
                sweepPositiveX = false;
                advanceZOrY();
            }
        } else {
            currentX--;
            if (currentX < areaMin.getX()) {
                currentX = areaMin.getX();
                sweepPositiveX = true;
                advanceZOrY();
            }
        }
    }

    /**
     * Z only increases; past maxZ it returns to minZ and drops one layer, so every layer is walked
     * in the same Z order. Going below the world minimum ends the job, releases the chunk tickets
     * and syncs.
     */
    private void advanceZOrY() {
        currentZ++;
        if (currentZ > areaMax.getZ()) {
            currentZ = areaMin.getZ();
            currentY--;
            if (currentY < level.getMinY()) {
                state = QuarryState.DONE;
                releaseChunks();
                syncToClient();
            }
        }
    }

    /**
     * Chunk coordinates are block coordinates shifted right by 4, which floors for negatives: X -1
     * is chunk -1. Only chunks under the mining area are covered.
     */
    private void forceChunks() {
        if (!(level instanceof ServerLevel serverLevel) || areaMin == null) return;
        int minCX = areaMin.getX() >> 4;
        int maxCX = areaMax.getX() >> 4;
        int minCZ = areaMin.getZ() >> 4;
        int maxCZ = areaMax.getZ() >> 4;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                // cx goes in the high 32 bits and cz in the low 32; the mask stops a negative cz
                // from sign-extending over cx, and releaseChunks unpacks the same way.
                long key = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
                // The set avoids a second ticket request for a chunk already forced.
                if (forcedChunks.add(key)) {
                    ValmeRio.TICKET_CONTROLLER.forceChunk(serverLevel, worldPosition,
                            cx, cz, true, true);
                }
            }
        }
    }

    /**
     * Releases every ticket recorded in forcedChunks and empties the set, so a repeated call
     * releases nothing further.
     */
    private void releaseChunks() {
        if (!(level instanceof ServerLevel serverLevel)) return;
        for (long key : forcedChunks) {
            int cx = (int)(key >> 32);
            int cz = (int) key;
            ValmeRio.TICKET_CONTROLLER.forceChunk(serverLevel, worldPosition,
                    cx, cz, false, true);
        }
        forcedChunks.clear();
    }

    public void shutdown() {
        releaseChunks();
    }

    /**
     * Before removal the frame tear-down ticks are scheduled and the chunk tickets are dropped.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        scheduleFrameRemoval();
        shutdown();
    }

    /**
     * Marks the entity dirty and sends a block update, for which clients receive the packet built
     * by getUpdatePacket.
     */
    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Clients receive the same custom data saveAdditional writes, so every saved field, including
     * state, cursor and arm target, reaches them.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveCustomOnly(registries);
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(ValueOutput output) {
        // State is written as its ordinal, which ties saved data to the enum's constant order.
        super.saveAdditional(output);
        output.putInt("State", state.ordinal());
        output.putInt("Energy", energyStorage.getAmountAsInt());
        output.putInt("FrameBuildIndex", frameBuildIndex);
        output.putInt("FramePlanFrameEnd", framePlanFrameEnd);
        output.putInt("ClearBuildIndex", clearBuildIndex);
        output.putInt("SyncTimer", syncTimer);
        output.putInt("RescanTimer", rescanTimer);
        output.putInt("RescanX", rescanScanX);
        output.putInt("RescanY", rescanScanY);
        output.putInt("RescanZ", rescanScanZ);
        output.putBoolean("ResumeCursorSaved", resumeCursorSaved);
        output.putInt("ResumeX", resumeX);
        output.putInt("ResumeY", resumeY);
        output.putInt("ResumeZ", resumeZ);
        output.putBoolean("ResumeSweepPositiveX", resumeSweepPositiveX);

        // One Y serves both corners; mining uses X and Z only.
        if (areaMin != null) {
            output.putInt("AreaMinX", areaMin.getX());
            output.putInt("AreaMinZ", areaMin.getZ());
            output.putInt("AreaMaxX", areaMax.getX());
            output.putInt("AreaMaxZ", areaMax.getZ());
            output.putInt("AreaY", areaMin.getY());
        }

        // The live cursor, which may currently be a rescan detour target.
        output.putInt("CursorX", currentX);
        output.putInt("CursorY", currentY);
        output.putInt("CursorZ", currentZ);

        // Save the regular sweep position. A rescan target temporarily replaces X/Y/Z,
        // so the saved resume position is used while one is active.
        output.putInt("MiningCursorX", resumeCursorSaved ? resumeX : currentX);
        output.putInt("MiningCursorY", resumeCursorSaved ? resumeY : currentY);
        output.putInt("MiningCursorZ", resumeCursorSaved ? resumeZ : currentZ);
        output.putBoolean("MiningSweepPositiveX", resumeCursorSaved ? resumeSweepPositiveX : sweepPositiveX);

        output.putDouble("TargetArmX", targetArmX);
        output.putDouble("TargetArmY", targetArmY);
        output.putDouble("TargetArmZ", targetArmZ);

        output.putInt("MoveTicks", moveTicksRemaining);
        output.putInt("CurrentMoveTicks", currentMoveTicks);
        output.putBoolean("SweepPositiveX", sweepPositiveX);
        output.putInt("FortuneLevel", fortuneLevel);
        output.putBoolean("SilkTouch", silkTouch);
        output.putBoolean("FluidVoiding", fluidVoiding);

        if (currentFramePos != null) {
            output.putInt("FramePosX", currentFramePos.getX());
            output.putInt("FramePosY", currentFramePos.getY());
            output.putInt("FramePosZ", currentFramePos.getZ());
        }
    }

    /**
     * Applies saved data on the server and synced data on clients; a saved state ordinal outside
     * the enum throws.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        state = QuarryState.values()[input.getIntOr("State", 0)];
        energyStorage.set(input.getIntOr("Energy", 0));
        frameBuildIndex = input.getIntOr("FrameBuildIndex", 0);
        framePlanFrameEnd = input.getIntOr("FramePlanFrameEnd", 0);
        clearBuildIndex = input.getIntOr("ClearBuildIndex", 0);
        syncTimer = input.getIntOr("SyncTimer", 0);
        rescanTimer = input.getIntOr("RescanTimer", 0);
        rescanScanX = input.getIntOr("RescanX", 0);
        rescanScanY = input.getIntOr("RescanY", 0);
        rescanScanZ = input.getIntOr("RescanZ", 0);
        resumeCursorSaved = input.getBooleanOr("ResumeCursorSaved", false);
        resumeX = input.getIntOr("ResumeX", 0);
        resumeY = input.getIntOr("ResumeY", 0);
        resumeZ = input.getIntOr("ResumeZ", 0);
        resumeSweepPositiveX = input.getBooleanOr("ResumeSweepPositiveX", true);

        if (input.getInt("AreaMinX").isPresent()) {
            int y = input.getIntOr("AreaY", 0);
            areaMin = new BlockPos(input.getIntOr("AreaMinX", 0), y, input.getIntOr("AreaMinZ", 0));
            areaMax = new BlockPos(input.getIntOr("AreaMaxX", 0), y, input.getIntOr("AreaMaxZ", 0));
        }

        currentX = input.getIntOr("CursorX", 0);
        currentY = input.getIntOr("CursorY", 0);
        currentZ = input.getIntOr("CursorZ", 0);
        targetArmX = input.getDoubleOr("TargetArmX", 0);
        targetArmY = input.getDoubleOr("TargetArmY", 0);
        targetArmZ = input.getDoubleOr("TargetArmZ", 0);
        moveTicksRemaining = input.getIntOr("MoveTicks", 0);
        currentMoveTicks = input.getIntOr("CurrentMoveTicks", MIN_MOVE_TICKS);
        sweepPositiveX = input.getBooleanOr("SweepPositiveX", true);
        fortuneLevel = input.getIntOr("FortuneLevel", 0);
        silkTouch = input.getBooleanOr("SilkTouch", false);
        fluidVoiding = input.getBooleanOr("FluidVoiding", false);

        // If this save contains dedicated mining-position keys, use them. Fall back to
        // CursorX/Y/Z for old saves.
        if (input.getInt("MiningCursorX").isPresent()) {
            currentX = input.getIntOr("MiningCursorX", 0);
            currentY = input.getIntOr("MiningCursorY", 0);
            currentZ = input.getIntOr("MiningCursorZ", 0);
            sweepPositiveX = input.getBooleanOr("MiningSweepPositiveX", true);
        }
        // Any pending detour is dropped: the cursor now holds the sweep position, and the queue
        // starts empty and refills from later scans.
        resumeCursorSaved = false;
        rescanQueue.clear();
        queuedRescanTargets.clear();

        currentFramePos = input.getInt("FramePosX").isPresent()
                ? new BlockPos(input.getIntOr("FramePosX", 0), input.getIntOr("FramePosY", 0), input.getIntOr("FramePosZ", 0))
                : null;

        // Arm values are not saved and start at zero, so the first load snaps the arm to the
        // target while later syncs leave the smoothed client arm alone.
        if (armX == 0 && armY == 0 && armZ == 0) {
            armX = targetArmX; armY = targetArmY; armZ = targetArmZ;
        }
        prevArmX = armX; prevArmY = armY; prevArmZ = armZ;

        // Resumed jobs re-force chunks on the next server tick and rebuild the unsaved plans;
        // recomputeFramePlan must produce the same order as tickIdle or the saved indices would
        // point at other positions.
        if (state == QuarryState.CLEARING_AREA || state == QuarryState.BUILDING_FRAME || state == QuarryState.MINING) {
            needsChunkReload = true;
            if (areaMin != null && framePlan.isEmpty()) recomputeFramePlan();
            // A scan position of all zeros is treated as unset.
            if (areaMin != null && areaMax != null && rescanScanX == 0 && rescanScanY == 0 && rescanScanZ == 0) {
                rescanScanX = areaMin.getX();
                rescanScanY = worldPosition.getY() - 1;
                rescanScanZ = areaMin.getZ();
            }
        } else if (state == QuarryState.DONE && areaMin != null && framePlan.isEmpty()) {
            // A finished quarry's frame still stands, so its plan is rebuilt for frame removal.
            recomputeFramePlan();
        }
    }

    /**
     * Adds full rows at minZ and maxZ, then the two side columns without their ends, so each
     * corner appears once: a ring W wide and D deep has 2W + 2(D - 2) positions.
     */
    private void addRing(List<BlockPos> plan, int minX, int maxX, int minZ, int maxZ, int y) {
        for (int x = minX; x <= maxX; x++) plan.add(new BlockPos(x, y, minZ));
        for (int x = minX; x <= maxX; x++) plan.add(new BlockPos(x, y, maxZ));
        for (int z = minZ + 1; z < maxZ; z++) plan.add(new BlockPos(minX, y, z));
        for (int z = minZ + 1; z < maxZ; z++) plan.add(new BlockPos(maxX, y, z));
    }

    /**
     * Returns false at the first slot that is air, holds fluid, or holds a breakable block other
     * than a frame block.
     */
    private boolean isFrameIntact() {
        for (int i = 0; i < framePlanFrameEnd; i++) {
            BlockPos framePos = framePlan.get(i);
            BlockState existing = level.getBlockState(framePos);
            // A slot that frame building skips (an unbreakable or blacklisted block) counts as intact.
            boolean skipped = !existing.isAir() && existing.getFluidState().isEmpty() && !isBreakCandidate(framePos);
            if (!existing.is(ValmeRioBlocks.QUARRY_FRAME.get()) && !skipped) return false;
        }
        return true;
    }

    /**
     * Rebuilds both lists with the same geometry and order as tickIdle but leaves indices, cursor
     * and arm untouched.
     */
    private void recomputeFramePlan() {
        int fMinX = areaMin.getX() - 1, fMaxX = areaMax.getX() + 1;
        int fMinZ = areaMin.getZ() - 1, fMaxZ = areaMax.getZ() + 1;
        int baseY = worldPosition.getY();
        int topY = baseY + FRAME_HEIGHT;
        framePlan.clear();

        addRing(framePlan, fMinX, fMaxX, fMinZ, fMaxZ, baseY);
        for (int y = baseY + 1; y < topY; y++) {
            framePlan.add(new BlockPos(fMinX, y, fMinZ));
            framePlan.add(new BlockPos(fMaxX, y, fMinZ));
            framePlan.add(new BlockPos(fMinX, y, fMaxZ));
            framePlan.add(new BlockPos(fMaxX, y, fMaxZ));
        }
        addRing(framePlan, fMinX, fMaxX, fMinZ, fMaxZ, topY);
        framePlan.removeIf(p -> p.equals(worldPosition) || p.equals(worldPosition.above()));
        framePlanFrameEnd = framePlan.size();

        clearPlan.clear();
        for (int y = baseY; y <= topY; y++) {
            for (int x = fMinX; x <= fMaxX; x++) {
                for (int z = fMinZ; z <= fMaxZ; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!p.equals(worldPosition) && !p.equals(worldPosition.above())) clearPlan.add(p);
                }
            }
        }
    }
}
