package com.valmerio.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the position of the torch this one is paired with. Every change is saved and sent to the
 * client, whose renderer draws the pair's frame.
 */
public class ConstructionTorchBlockEntity extends BlockEntity {
    @Nullable
    private BlockPos pairedPos;

    public ConstructionTorchBlockEntity(BlockPos pos, BlockState state) {
        super(ValmeRioBlockEntities.CONSTRUCTION_TORCH.get(), pos, state);
    }

    @Nullable
    public BlockPos getPairedPos() { return pairedPos; }
    public boolean hasPair()       { return pairedPos != null; }

    public void setPairedPos(BlockPos pos) {
        pairedPos = pos.immutable();
        syncToClient();
    }

    public void clearPair() {
        pairedPos = null;
        syncToClient();
    }

    /**
     * Runs while this entity still exists, before the torch is gone, so the partner's link is
     * cleared here. A pending selection pointing here stays until that player clicks again, when
     * the missing torch entity resets it.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (pairedPos != null && level.getBlockEntity(pairedPos) instanceof ConstructionTorchBlockEntity pairedTorch) {
            pairedTorch.clearPair();
        }
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveCustomOnly(registries);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (pairedPos != null) {
            output.putInt("PairedX", pairedPos.getX());
            output.putInt("PairedY", pairedPos.getY());
            output.putInt("PairedZ", pairedPos.getZ());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // No saved pair means no pair.
        pairedPos = input.getInt("PairedX").isPresent()
                ? new BlockPos(input.getIntOr("PairedX", 0), input.getIntOr("PairedY", 0), input.getIntOr("PairedZ", 0))
                : null;
    }
}
