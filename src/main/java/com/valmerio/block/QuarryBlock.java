/*
 * Defines a horizontally facing quarry block that owns a QuarryBlockEntity, attaches a client or
 * server ticker, and sets the entity's mining area when the block is first placed. On placement,
 * findConstructionFrame searches the four neighbours for a paired construction torch, either
 * directly beside the quarry or along lines out to a configured distance. If one is found, the
 * frame's interior becomes the area and the torches are removed; otherwise a fixed square behind
 * the quarry is used. A bucket or an item with stored enchantments installs fluid voiding or an
 * enchantment on the entity, and an empty hand reports the quarry's state, energy and upgrades.
 */
package com.valmerio.block;

import com.mojang.serialization.MapCodec;
import com.valmerio.ValmeRioConfig;
import com.valmerio.blockentity.ConstructionTorchBlockEntity;
import com.valmerio.blockentity.QuarryBlockEntity;
import com.valmerio.blockentity.ValmeRioBlockEntities;
import com.valmerio.sound.ValmeRioSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class QuarryBlock extends BaseEntityBlock {
    /**
     * Set once at placement, this facing orients the default mining area built in onPlace.
     */
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    private static final MapCodec<QuarryBlock> CODEC = simpleCodec(QuarryBlock::new);

    public QuarryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the player's horizontal look, so the front faces the placer and the
        // default area extends away from them.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new QuarryBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Each side ticks through a different entity method; createTickerHelper yields null for
        // any other block entity type, so no ticker is attached then.
        if (level.isClientSide()) {
            return createTickerHelper(type, ValmeRioBlockEntities.QUARRY.get(), QuarryBlockEntity::clientTick);
        }
        return createTickerHelper(type, ValmeRioBlockEntities.QUARRY.get(), QuarryBlockEntity::serverTick);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos,
                           BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Returning when oldState is already this block means only a fresh placement plays the
        // sound and sets an area, not a later state change; the client never touches the entity.
        if (level.isClientSide() || oldState.is(this)) return;

        level.playSound(null, pos, ValmeRioSounds.QUARRY_PLACED.get(), SoundSource.BLOCKS, 1.0f, 1.0f);

        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof QuarryBlockEntity quarry)) return;

        FrameMatch frame = findConstructionFrame(level, pos);
        if (frame != null) {
            // Torches at x=10,z=10 and x=20,z=16 give an area from (11,y,11) to (19,y,15): the
            // torch rows are excluded and y is the quarry's own level.
            int frameMinX = Math.min(frame.torchPos().getX(), frame.pairedPos().getX());
            int frameMinZ = Math.min(frame.torchPos().getZ(), frame.pairedPos().getZ());
            int frameMaxX = Math.max(frame.torchPos().getX(), frame.pairedPos().getX());
            int frameMaxZ = Math.max(frame.torchPos().getZ(), frame.pairedPos().getZ());

            quarry.setMiningArea(
                    new BlockPos(frameMinX + 1, pos.getY(), frameMinZ + 1),
                    new BlockPos(frameMaxX - 1, pos.getY(), frameMaxZ - 1));

            // getFrameFromTorch already proved this position holds a paired torch, but the partner
            // is removed only if a construction torch entity is still present there.
            level.removeBlock(frame.torchPos(), false);
            if (level.getBlockEntity(frame.pairedPos()) instanceof ConstructionTorchBlockEntity) {
                level.removeBlock(frame.pairedPos(), false);
            }
            // Returning keeps the default area below from overwriting the frame area.
            return;
        }

        // No torch frame found: default 9x9 area starting two blocks behind the quarry
        Direction facing = state.getValue(FACING);
        Direction left = facing.getCounterClockWise();
        // Quarry at (0,64,0) facing north: left is west, away is (0,64,2), corner one is (-4,64,2)
        // and corner two (4,64,10), so x runs -4..4 and z runs 2..10, nine blocks each way.
        BlockPos away = pos.relative(facing.getOpposite(), 2);

        int ax1 = away.relative(left, 4).getX();
        int az1 = away.relative(left, 4).getZ();
        int ax2 = away.relative(left.getOpposite(), 4).relative(facing.getOpposite(), 8).getX();
        int az2 = away.relative(left.getOpposite(), 4).relative(facing.getOpposite(), 8).getZ();

        // The two corners' order depends on facing, so min and max put them into lower and upper
        // form.
        quarry.setMiningArea(
                new BlockPos(Math.min(ax1, ax2), pos.getY(), Math.min(az1, az2)),
                new BlockPos(Math.max(ax1, ax2), pos.getY(), Math.max(az1, az2)));
    }

    @Nullable
    private FrameMatch findConstructionFrame(Level level, BlockPos quarryPos) {
        // Neighbours are tried in Direction.Plane.HORIZONTAL order and the first match wins, so
        // when several frames surround the quarry the earliest direction decides.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos boundaryPos = quarryPos.relative(dir);

            // A torch right beside the quarry is itself a frame corner, so the neighbour passes
            // the boundary test whenever the heights match.
            FrameMatch directMatch = getFrameFromTorch(level, boundaryPos, boundaryPos);
            if (directMatch != null) return directMatch;

            FrameMatch lineMatch = findFrameAlongBoundary(level, boundaryPos);
            if (lineMatch != null) return lineMatch;
        }

        return null;
    }

    @Nullable
    private FrameMatch findFrameAlongBoundary(Level level, BlockPos boundaryPos) {
        // Each of the four directions is scanned out to this many blocks; zero or less skips the
        // scan entirely. Across all four neighbours one placement can look up 16 times this many
        // positions.
        int maxDistance = ValmeRioConfig.QUARRY_MAX_TORCH_DISTANCE.get();

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int distance = 1; distance <= maxDistance; distance++) {
                BlockPos torchPos = boundaryPos.relative(dir, distance);
                // A torch counts only if the starting neighbour lies on its frame's outline, so
                // torches seen across the interior or beyond a corner are rejected.
                FrameMatch match = getFrameFromTorch(level, torchPos, boundaryPos);
                if (match != null) return match;
            }
        }

        return null;
    }

    @Nullable
    private FrameMatch getFrameFromTorch(Level level, BlockPos torchPos, BlockPos boundaryPos) {
        BlockEntity be = level.getBlockEntity(torchPos);
        // An unpaired torch does not span a rectangle, so it cannot define a frame.
        if (!(be instanceof ConstructionTorchBlockEntity torch) || !torch.hasPair()) {
            return null;
        }

        BlockPos pairedPos = torch.getPairedPos();
        // Both corners must share one y, since the frame is treated as a flat rectangle.
        if (pairedPos == null || pairedPos.getY() != torchPos.getY()) {
            return null;
        }

        if (!isOnFrameBoundary(boundaryPos, torchPos, pairedPos)) return null;

        return new FrameMatch(torchPos, pairedPos);
    }

    /**
     * True when pos lies on the outline spanned by the two corners at cornerA's y. With corners
     * (10,10) and (20,16), (15,10) is on the outline; (15,12) is inside but on no edge and (21,10)
     * is on an edge line but outside the bounds, so both fail.
     */
    private boolean isOnFrameBoundary(BlockPos pos, BlockPos cornerA, BlockPos cornerB) {
        if (pos.getY() != cornerA.getY()) return false;

        int minX = Math.min(cornerA.getX(), cornerB.getX());
        int minZ = Math.min(cornerA.getZ(), cornerB.getZ());
        int maxX = Math.max(cornerA.getX(), cornerB.getX());
        int maxZ = Math.max(cornerA.getZ(), cornerB.getZ());

        boolean insideFrame = pos.getX() >= minX && pos.getX() <= maxX
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
        boolean onEdge = pos.getX() == minX || pos.getX() == maxX
                || pos.getZ() == minZ || pos.getZ() == maxZ;

        return insideFrame && onEdge;
    }

    /**
     * The found torch and its partner, which are opposite corners of the frame.
     */
    private record FrameMatch(BlockPos torchPos, BlockPos pairedPos) {}

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state,
                                          Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hitResult) {
        // On the client this returns SUCCESS at once; every change happens on the server, where
        // the ServerPlayer casts below apply.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        if (stack.is(Items.BUCKET)) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof QuarryBlockEntity quarry) {
                // The bucket is spent only on a fresh install and only outside creative mode; a
                // false result from enableFluidVoiding is reported as already installed.
                if (!ValmeRioConfig.QUARRY_FLUID_VOIDING_ENABLED.get()) {
                    ((ServerPlayer) player).sendOverlayMessage(
                            Component.literal("Quarry fluid voiding is disabled in config."));
                } else if (quarry.enableFluidVoiding()) {
                    if (!player.getAbilities().instabuild) {
                        stack.shrink(1);
                    }
                    ((ServerPlayer) player).sendOverlayMessage(
                            Component.literal("Quarry fluid voiding installed."));
                } else {
                    ((ServerPlayer) player).sendOverlayMessage(
                            Component.literal("Quarry fluid voiding already installed."));
                }
                // CONSUME is returned for every quarry outcome here, including the refusal
                // messages.
                return InteractionResult.CONSUME;
            }
            // TRY_WITH_EMPTY_HAND passes the click on to useWithoutItem, which shows the status
            // message.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }

        if (!ValmeRioConfig.QUARRY_ENCHANTMENTS_ENABLED.get()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }

        // Only the stored enchantments component is read, the one enchanted books carry;
        // enchantments applied to the held item itself are ignored.
        ItemEnchantments enchants = stack.get(DataComponents.STORED_ENCHANTMENTS);
        if (enchants == null || enchants.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;

        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof QuarryBlockEntity quarry) {
            // If the entity rejects the book, it stays in hand and the click falls through.
            if (quarry.applyEnchantedBook(enchants)) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                // The message reports Silk Touch if the entity has it, otherwise the entity's
                // current fortune level.
                String enchStr = quarry.hasSilkTouch() ? "Silk Touch"
                        : "Fortune " + quarry.getFortuneLevel();
                ((ServerPlayer) player).sendOverlayMessage(
                        Component.literal("Quarry enchanted: " + enchStr));
                return InteractionResult.CONSUME;
            }
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }

        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof QuarryBlockEntity quarry) {
            // Produces, for example, "Quarry: <state> | Energy: 500/10000 FE | Fortune 3 | Fluid
            // Void"; the Fortune part is dropped at level 0 and replaced by Silk Touch when that
            // is present.
            String enchStr = quarry.hasSilkTouch() ? " | Silk Touch"
                    : (quarry.getFortuneLevel() > 0 ? " | Fortune " + quarry.getFortuneLevel() : "");
            String fluidStr = quarry.hasFluidVoiding() ? " | Fluid Void" : "";
            String status = String.format("Quarry: %s | Energy: %d/%d FE%s%s",
                    quarry.getState().name(),
                    quarry.getEnergyStorage().getAmountAsInt(),
                    quarry.getEnergyStorage().getCapacityAsInt(),
                    enchStr, fluidStr);
            ((ServerPlayer) player).sendOverlayMessage(
                    Component.literal(status));
        }

        // CONSUME is returned even if no quarry entity is found.
        return InteractionResult.CONSUME;
    }
}
