// Stand-in for the pipe of the other mod (valmerio_pipes), which the quarry finds by class name: one slot that keeps what is put in, up to a stack.
package com.valmerio.pipes.blockentity;

import java.util.Set;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

public class PipeBlockEntity extends BlockEntity {
    public static final PipeBlock BLOCK = new PipeBlock(BlockBehaviour.Properties.of().strength(0.5f));
    public static final BlockEntityType<PipeBlockEntity> TYPE = new BlockEntityType<>(PipeBlockEntity::new, Set.of(BLOCK));
    private ItemStack stack = ItemStack.EMPTY;

    static {
        BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("valmerio_pipes", "pipe"), BLOCK);
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("valmerio_pipes", "pipe"), TYPE);
    }

    private final IItemHandler itemHandler = new IItemHandler() {
        @Override
        public ItemStack getStackInSlot(int slot) { return stack; }

        @Override
        public ItemStack insertItem(int slot, ItemStack in, boolean simulate) {
            if (in.isEmpty() || !stack.isEmpty() && !stack.is(in.getItem())) return in;
            int moved = Math.min(in.getCount(), in.getMaxStackSize() - stack.getCount());
            if (!simulate && moved > 0) stack = in.copyWithCount(stack.getCount() + moved);
            return moved == in.getCount() ? ItemStack.EMPTY : in.copyWithCount(in.getCount() - moved);
        }
    };

    public PipeBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    public IItemHandler getItemHandler() { return itemHandler; }

    public static class PipeBlock extends BaseEntityBlock {
        private static final MapCodec<PipeBlock> CODEC = simpleCodec(PipeBlock::new);

        public PipeBlock(Properties properties) { super(properties); }

        @Override
        protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new PipeBlockEntity(pos, state); }
    }
}
