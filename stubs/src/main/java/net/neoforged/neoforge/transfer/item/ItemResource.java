// Stand-in for NeoForge's ItemResource: an item, without a count.
package net.neoforged.neoforge.transfer.item;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.resource.Resource;

/**
 * Holds only the item, unlike NeoForge's ItemResource, which also carries data components, so here
 * stacks differing only in components compare equal.
 */
public record ItemResource(@Nullable Item item) implements Resource {
    public static final ItemResource EMPTY = new ItemResource(null);

    public static ItemResource of(ItemStack stack) { return stack.isEmpty() ? EMPTY : new ItemResource(stack.getItem()); }
    public Item getItem() { return item; }
    public ItemStack toStack(int count) { return new ItemStack(item, count); }

    @Override
    public boolean isEmpty() { return item == null; }
}
