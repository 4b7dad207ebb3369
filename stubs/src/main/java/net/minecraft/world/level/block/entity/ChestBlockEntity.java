// Stand-in for the game's ChestBlockEntity: 27 slots behind the item capability.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

public class ChestBlockEntity extends BlockEntity {
    private final ItemStacksResourceHandler items = new ItemStacksResourceHandler(27);

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHEST, pos, state); }

    public ItemStacksResourceHandler getItemHandler() { return items; }
}
