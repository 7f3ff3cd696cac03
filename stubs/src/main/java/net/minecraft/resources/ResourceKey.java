// Stand-in for Minecraft's resource key (the game is not available here): a registry name plus an id.
package net.minecraft.resources;

import java.util.Objects;

public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    /**
     * Takes a bare path and always uses the minecraft namespace, unlike Minecraft's
     * createRegistryKey, which takes a whole ResourceLocation.
     */
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> registryKey(String name) {
        return new ResourceKey<>(new ResourceLocation("minecraft", "root"), new ResourceLocation("minecraft", name));
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    /**
     * Keys compare by value here; Minecraft interns each key, so equal keys are the same instance.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && key.registry.equals(registry) && key.location.equals(location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
