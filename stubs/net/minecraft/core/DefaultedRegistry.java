package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's registry with a default: unknown keys give the default value. */
public class DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(String defaultKey) {
        this.defaultKey = ResourceLocation.tryParse(defaultKey);
    }

    public T register(String key, T value) {
        byKey.put(ResourceLocation.tryParse(key), value);
        keys.put(value, ResourceLocation.tryParse(key));
        return value;
    }

    public T get(ResourceLocation key) {
        return byKey.getOrDefault(key, byKey.get(defaultKey));
    }

    /**
     * An unregistered value gives null here. Minecraft's defaulted registry gives the default key
     * instead.
     */
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return byKey.keySet();
    }
}
