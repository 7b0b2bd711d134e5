// Stand-in for Minecraft's RegistryAccess: the registries a level hands to save and load code.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess INSTANCE = new RegistryAccess() {};
}
