/*
 * Registers the block items for the mod's four blocks and one creative mode tab, all in the
 * valmerio_quarry namespace. The tab takes its icon from the quarry item and lists only the quarry
 * and the construction torch. The quarry frame and creative energy items are registered but are
 * not added to this tab. register attaches both deferred registers to the mod event bus, and the
 * item holders resolve only after that.
 */
package com.valmerio.item;

import com.valmerio.block.ValmeRioBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ValmeRioItems {

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("valmerio_quarry");
    private static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "valmerio_quarry");

    /**
     * Each item takes the same id as its block and wraps the block holder from ValmeRioBlocks.
     */
    public static final DeferredItem<BlockItem> QUARRY = ITEMS.registerSimpleBlockItem(
            "quarry", ValmeRioBlocks.QUARRY
    );

    public static final DeferredItem<BlockItem> QUARRY_FRAME = ITEMS.registerSimpleBlockItem(
            "quarry_frame", ValmeRioBlocks.QUARRY_FRAME
    );

    public static final DeferredItem<BlockItem> CONSTRUCTION_TORCH = ITEMS.registerSimpleBlockItem(
            "construction_torch", ValmeRioBlocks.CONSTRUCTION_TORCH
    );

    public static final DeferredItem<BlockItem> CREATIVE_ENERGY = ITEMS.registerSimpleBlockItem(
            "creative_energy", ValmeRioBlocks.CREATIVE_ENERGY
    );

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> VALMERIO_TAB =
            CREATIVE_MODE_TABS.register("valmerio_quarry_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.valmerio_quarry"))
                    .icon(() -> new ItemStack(QUARRY.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(QUARRY.get());
                        output.accept(CONSTRUCTION_TORCH.get());
                    })
                    .build());

    private ValmeRioItems() {
    }

    public static void register(IEventBus modEventBus) {
        // Both registers are attached because the tab's suppliers read the item holders from
        // ITEMS.
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
