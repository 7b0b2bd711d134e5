// Stand-in for Minecraft's ResourceKey: a typed name of a registry or a registry entry.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation id) {
        return new ResourceKey<>(registry.location(), id);
    }

    public ResourceLocation location() { return location; }
}
