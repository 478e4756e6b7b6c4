// Stand-in for Minecraft 1.21.1: RegistryAccess, the registries a level and server see.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Looks registries up by key among the built-in ones (BuiltInRegistries.REGISTRY). */
public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess BUILTIN = new RegistryAccess();

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        // Only registries held in BuiltInRegistries.REGISTRY resolve here, so a key such as
        // Registries.DAMAGE_TYPE throws, unlike a real level's RegistryAccess, which also holds
        // that data-driven registry.
        Registry<?> r = BuiltInRegistries.REGISTRY.get(registryKey.location());
        if (r == null) throw new IllegalStateException("Missing registry: " + registryKey.location());
        return (Registry<T>) r;
    }
}
