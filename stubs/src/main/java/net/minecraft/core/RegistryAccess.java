// Stand-in for Minecraft's registry access (the game is not available here): registries looked up by key.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = Map.of(Registries.f_256747_, BuiltInRegistries.BLOCK);

    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {
        return (Registry<T>) registries.get(key);
    }
}
