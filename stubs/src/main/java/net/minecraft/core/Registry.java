// Stand-in for Minecraft's registry (the game is not available here): ids mapped to entries, in order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public <V extends T> V register(String id, V value) {
        entries.put(ResourceLocation.m_135820_(id), value);
        return value;
    }

    public boolean m_7804_(ResourceLocation id) {
        return entries.containsKey(id);
    }

    /**
     * An unknown id gives null here even for blocks, unlike Minecraft's defaulted registries.
     */
    public T m_7745_(ResourceLocation id) {
        return entries.get(id);
    }

    public ResourceLocation m_7981_(T value) {
        for (Map.Entry<ResourceLocation, T> entry : entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }
}
