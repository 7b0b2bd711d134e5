// Stand-in for Minecraft's Registry: named entries with stable ids, frozen after registration.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Registration never freezes in this stub, so late registrations are accepted, unlike the game,
 * whose frozen registries throw; a duplicate id still throws IllegalStateException as there.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();

    public Registry(String name) {
        this.key = new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        registry.byNumber.add(value);
        return value;
    }

    public static <T> Holder<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        register(registry, id, value);
        return () -> value;
    }

    public T get(ResourceLocation id) { return byId.get(id); }
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public int getId(T value) { return byNumber.indexOf(value); }
    public T byId(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null; }
    public java.util.Set<ResourceLocation> keySet() { return byId.keySet(); }
    public int size() { return byId.size(); }

    @Override
    public Iterator<T> iterator() { return byNumber.iterator(); }
}
