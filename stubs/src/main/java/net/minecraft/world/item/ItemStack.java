// Stand-in for the game's ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /**
     * Its item is null here, where the game's empty stack holds air.
     */
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    /**
     * A fixed 64 here; the game reads the stack's max size component, so a sword gives 1.
     */
    public int getMaxStackSize() { return 64; }
    public void shrink(int amount) { count -= amount; }
    public boolean is(Item other) { return !isEmpty() && item == other; }

    public ItemStack copyWithCount(int newCount) {
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) { return (T) components.put(type, value); }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments current = get(DataComponents.ENCHANTMENTS);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(current == null ? ItemEnchantments.EMPTY : current);
        enchantments.set(enchantment, level);
        set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
    }

    @Override
    public String toString() { return getCount() + " " + item; }
}
