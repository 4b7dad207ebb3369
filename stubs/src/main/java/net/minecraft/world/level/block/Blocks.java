// Stand-in for the game's Blocks: the vanilla blocks the jobs touch, with the drops of their loot tables.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noLootTable()));
    public static final Block WATER = register("water", new Block(Properties.of().strength(100f).noLootTable().liquid()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1f, 3_600_000f).noLootTable()));
    public static final Block DIRT = register("dirt", selfDropping(Properties.of().strength(0.5f)));
    public static final Block COBBLESTONE = register("cobblestone", selfDropping(Properties.of().strength(2f, 6f)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f)));

    /** Stone: itself with Silk Touch, else cobblestone. */
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6f)) {
        @Override
        List<ItemStack> drops(ItemStack tool) { return List.of(new ItemStack(level(tool, Enchantments.SILK_TOUCH) > 0 ? STONE : COBBLESTONE)); }
    });

    /** The ore: itself with Silk Touch, else a diamond and one more for each Fortune level (the game rolls up to that). */
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Properties.of().strength(3f)) {
        @Override
        List<ItemStack> drops(ItemStack tool) {
            // Tool kind and tier are unchecked here too; the game needs an iron pickaxe or better
            // for any drop.
            if (level(tool, Enchantments.SILK_TOUCH) > 0) return List.of(new ItemStack(DIAMOND_ORE));
            return List.of(new ItemStack(Items.DIAMOND, 1 + level(tool, Enchantments.FORTUNE)));
        }
    });

    private Blocks() {}

    private static Block selfDropping(Properties properties) {
        return new Block(properties) {
            @Override
            List<ItemStack> drops(ItemStack tool) { return List.of(new ItemStack(this)); }
        };
    }

    private static int level(ItemStack tool, ResourceKey<Enchantment> key) {
        ItemEnchantments enchantments = tool.get(DataComponents.ENCHANTMENTS);
        if (enchantments == null) return 0;
        for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
            if (entry.getKey().is(key)) return entry.getValue();
        }
        return 0;
    }

    private static Block register(String name, Block block) {
        BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
        return block;
    }
}
