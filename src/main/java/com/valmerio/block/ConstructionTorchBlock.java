/*
 * Torch block that pairs two torches through two right-clicks by the same player. The first click
 * records the torch's position in a static map keyed by player UUID. The second click on a
 * different torch checks that both still hold torch block entities, share a Y level and lie within
 * the configured horizontal distance. It then links each block entity to the other after unlinking
 * any earlier partners. The map is shared by every level and block instance and is only touched on
 * the server.
 */
package com.valmerio.block;

import com.mojang.serialization.MapCodec;
import com.valmerio.ValmeRioConfig;
import com.valmerio.blockentity.ConstructionTorchBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ConstructionTorchBlock extends BaseEntityBlock {
    /**
     * In pixels, this gives a 4 by 12 by 4 box centred on the block and standing on its floor.
     */
    private static final VoxelShape SHAPE = Block.box(6, 0, 6, 10, 12, 10);
    // player UUID -> pending torch BlockPos for two-torch pairing
    private static final Map<UUID, BlockPos> PENDING_PAIRS = new HashMap<>();
    private static final MapCodec<ConstructionTorchBlock> CODEC = simpleCodec(ConstructionTorchBlock::new);

    public ConstructionTorchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ConstructionTorchBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client reports success without touching the pairing map, so the ServerPlayer casts
        // below run only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        UUID playerId = player.getUUID();

        BlockPos pending = PENDING_PAIRS.get(playerId);

        // Clicking the already pending torch again skips pairing and simply reselects it below.
        if (pending != null && !pending.equals(pos)) {
            // Second torch selected — try to pair
            BlockEntity pendingBe = level.getBlockEntity(pending);
            BlockEntity thisBe = level.getBlockEntity(pos);

            if (pendingBe instanceof ConstructionTorchBlockEntity otherTorch &&
                    thisBe instanceof ConstructionTorchBlockEntity thisTorch) {
                int dx = pos.getX() - pending.getX();
                int dz = pos.getZ() - pending.getZ();
                // This is the straight-line horizontal distance. For example, dx=30 and dz=40
                // gives 50, which is accepted at the default 64, while dx=50 and dz=50 gives about
                // 70.7, which is rejected.
                double dist = Math.sqrt((double) dx * dx + (double) dz * dz);

                int maxDist = ValmeRioConfig.QUARRY_MAX_TORCH_DISTANCE.get();

                // The Y check comes first, so a pair at different heights is refused whatever its
                // distance. Each refusal also clears the pending selection, so the next click
                // starts over.
                if (pos.getY() != pending.getY()) {
                    PENDING_PAIRS.remove(playerId);
                    ((ServerPlayer) player).sendOverlayMessage(Component.literal("Torches must be at the same Y level."));
                    return InteractionResult.CONSUME;
                } else if (dist > maxDist || dist == 0) {
                    // Too far apart or same position — drop the pending selection
                    PENDING_PAIRS.remove(playerId);
                    ((ServerPlayer) player).sendOverlayMessage(Component.literal("Torches too far apart or same position (max " + maxDist + " blocks)."));
                    return InteractionResult.CONSUME;
                } else {
                    // Each torch stores the other's position. The block entity's
                    // preRemoveSideEffects relies on this two-way link to clear the partner. A torch
                    // paired before first unpairs its old partner, which would still point here.
                    for (ConstructionTorchBlockEntity torch : new ConstructionTorchBlockEntity[] {thisTorch, otherTorch}) {
                        if (torch.hasPair() && level.getBlockEntity(torch.getPairedPos()) instanceof ConstructionTorchBlockEntity oldPartner) oldPartner.clearPair();
                    }
                    // Both links are set, so breaking either torch can find and clear the other.
                    thisTorch.setPairedPos(pending);
                    otherTorch.setPairedPos(pos);
                    PENDING_PAIRS.remove(playerId);
                    ((ServerPlayer) player).sendOverlayMessage(Component.literal("Torches connected!"));
                    return InteractionResult.CONSUME;
                }
            } else {
                PENDING_PAIRS.remove(playerId);
            }
        }

        // immutable() stores a fixed copy, so a mutable position passed in cannot change the
        // stored entry later. Each player holds at most one pending torch, and a new click
        // replaces it.
        PENDING_PAIRS.put(playerId, pos.immutable());
        ((ServerPlayer) player).sendOverlayMessage(Component.literal("First torch selected. Right-click another torch to connect."));
        return InteractionResult.CONSUME;
    }
}
