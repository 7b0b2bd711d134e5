// Stand-in for NeoForge's Capabilities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    private Capabilities() {}

    public static final class ItemHandler {
        private ItemHandler() {}

        public static final BlockCapability<IItemHandler, Direction> BLOCK =
                new BlockCapability<>(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"));
    }
}
