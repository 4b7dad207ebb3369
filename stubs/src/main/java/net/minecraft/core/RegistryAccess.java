// Stand-in for the game's RegistryAccess: the data-driven registries; here only enchantments.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess INSTANCE = new RegistryAccess();
    private final Map<ResourceKey<Enchantment>, Holder.Reference<Enchantment>> enchantments = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        if (!registryKey.equals(Registries.ENCHANTMENT)) throw new IllegalStateException("Missing registry: " + registryKey);
        // Any key gets a holder, made on first lookup, whereas the game returns empty for unknown
        // keys.
        return key -> Optional.of((Holder.Reference<T>) enchantments.computeIfAbsent(
                (ResourceKey<Enchantment>) key, k -> new Holder.Reference<>(k, new Enchantment())));
    }
}
