// Stand-in for NeoForge's ItemStacksResourceHandler: slots of item stacks, up to 64 each.
package net.neoforged.neoforge.transfer.item;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemStacksResourceHandler extends SnapshotJournal<ItemStack[]> implements ResourceHandler<ItemResource> {
    private ItemStack[] stacks;

    public ItemStacksResourceHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override public int size() { return stacks.length; }
    @Override public ItemResource getResource(int index) { return ItemResource.of(stacks[index]); }
    @Override public long getAmountAsLong(int index) { return stacks[index].getCount(); }
    /**
     * Every slot takes 64 of any item in this stub, unlike NeoForge, which also caps a slot at the
     * item's own maximum stack size.
     */
    @Override public long getCapacityAsLong(int index, ItemResource resource) { return 64; }
    @Override public boolean isValid(int index, ItemResource resource) { return true; }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        ItemStack stack = stacks[index];
        if (!stack.isEmpty() && !getResource(index).equals(resource)) return 0;
        int inserted = Math.min(amount, 64 - stack.getCount());
        if (inserted > 0) {
            updateSnapshots(transaction);
            stacks[index] = resource.toStack(stack.getCount() + inserted);
        }
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        ItemStack stack = stacks[index];
        if (!getResource(index).equals(resource)) return 0;
        int extracted = Math.min(amount, stack.getCount());
        if (extracted > 0) {
            updateSnapshots(transaction);
            stacks[index] = stack.copyWithCount(stack.getCount() - extracted);
        }
        return extracted;
    }

    @Override protected ItemStack[] createSnapshot() { return stacks.clone(); }
    @Override protected void revertToSnapshot(ItemStack[] snapshot) { stacks = snapshot; }
}
