/*
 * Block for a creative energy source. Each placed block gets a CreativeEnergyBlockEntity whose
 * serverTick is installed only on the server. An empty-hand use cycles that entity's rate preset
 * and reports the new FE-per-tick value to the player as an overlay message. The codec rebuilds
 * the block from its properties alone.
 */
package com.valmerio.block;

import com.mojang.serialization.MapCodec;
import com.valmerio.blockentity.CreativeEnergyBlockEntity;
import com.valmerio.blockentity.ValmeRioBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Feeds energy to its neighbours on the server. Right-clicking with an empty hand steps to the
 * next rate.
 */
public class CreativeEnergyBlock extends BaseEntityBlock {
    private static final MapCodec<CreativeEnergyBlock> CODEC = simpleCodec(CreativeEnergyBlock::new);

    public CreativeEnergyBlock(BlockBehaviour.Properties properties) {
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

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CreativeEnergyBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Client copies get no ticker, so only the server pushes energy. createTickerHelper
        // returns a ticker only when the requested type is the CREATIVE_ENERGY entity type.
        if (level.isClientSide()) return null;
        return createTickerHelper(type, ValmeRioBlockEntities.CREATIVE_ENERGY.get(), CreativeEnergyBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // The client just reports success. The preset change and the message happen on the server
        // copy.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // If the block entity is missing or of another type, nothing cycles but the use is still
        // consumed. As QuarryRunTest shows, the first use reports 5000 FE/t and three more reach
        // 100 FE/t.
        if (level.getBlockEntity(pos) instanceof CreativeEnergyBlockEntity creative) {
            creative.cyclePreset();
            ((ServerPlayer) player).sendOverlayMessage(
                    Component.literal("Creative Energy: " + creative.getFePerTick() + " FE/t"));
        }
        return InteractionResult.CONSUME;
    }
}
