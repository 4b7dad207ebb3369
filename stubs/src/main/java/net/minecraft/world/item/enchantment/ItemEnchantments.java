// Stand-in for the game's ItemEnchantments: enchantments with their levels.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private final Map<Holder<Enchantment>, Integer> enchantments;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) { this.enchantments = enchantments; }

    public boolean isEmpty() { return enchantments.isEmpty(); }
    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() { return enchantments.entrySet(); }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments;

        public Mutable(ItemEnchantments base) { enchantments = new LinkedHashMap<>(base.enchantments); }

        public void set(Holder<Enchantment> enchantment, int level) {
            // Levels above 255 are kept as given here; the game caps them at 255.
            if (level <= 0) enchantments.remove(enchantment);
            else enchantments.put(enchantment, level);
        }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(Collections.unmodifiableMap(enchantments)); }
    }
}
