// Stand-in for the game's registry access: one registry per registry key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        // Never throws here; an unknown key gets a new empty registry.
        return (Registry<T>) registries.computeIfAbsent(key, ignored -> new Registry<>());
    }
}
