// Stand-in for NeoForge's BlockCapability: a capability of blocks, answered by the providers
// registered for each block entity type.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> providers = new HashMap<>();

    BlockCapability(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        // Unlike NeoForge, which tries each provider in registration order, a later one here
        // replaces the earlier.
        providers.put(type, (ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    @Nullable
    public T query(BlockEntity be, @Nullable C context) {
        ICapabilityProvider<BlockEntity, C, T> p = providers.get(be.getType());
        return p == null ? null : p.getCapability(be, context);
    }
}
