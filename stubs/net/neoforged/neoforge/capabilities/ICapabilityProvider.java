// Stand-in for NeoForge's ICapabilityProvider.
package net.neoforged.neoforge.capabilities;

import javax.annotation.Nullable;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, @Nullable C context);
}
