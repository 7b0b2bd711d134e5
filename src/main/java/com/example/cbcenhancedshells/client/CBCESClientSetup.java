package com.example.cbcenhancedshells.client;

import com.example.cbcenhancedshells.CBCESBlockEntities;
import com.example.cbcenhancedshells.CBCESEntityTypes;
import com.example.cbcenhancedshells.rocket.RocketEntity;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Client start-up on the mod bus: the renderers of the mod's entities and block entities. */
@EventBusSubscriber(modid = "cbc_enhanced_shells", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CBCESClientSetup {
    private CBCESClientSetup() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CBCESEntityTypes.SMALL_MISSILE.get(), SmallMissileRenderer::new);
        event.registerEntityRenderer(CBCESEntityTypes.CLUSTER_BOMBLET.get(), ClusterBombletRenderer::new);
        event.registerEntityRenderer(CBCESEntityTypes.ROCKET.get(), ctx -> new BlockStackRenderer<>(ctx, RocketEntity::getStackBlocks));
        event.registerBlockEntityRenderer(CBCESBlockEntities.MISSILE_RACK.get(), MissileRackRenderer::new);
        // Every other type is a shell projectile; the game refuses an entity type without a
        // renderer. Each is drawn as the shell block that shares its registry name.
        Set<EntityType<?>> drawn = Set.of(CBCESEntityTypes.SMALL_MISSILE.get(), CBCESEntityTypes.CLUSTER_BOMBLET.get(), CBCESEntityTypes.ROCKET.get());
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> type : CBCESEntityTypes.ENTITY_TYPES.getEntries()) {
            if (drawn.contains(type.get())) continue;
            List<BlockState> shell = List.of(BuiltInRegistries.BLOCK.get(type.getId()).defaultBlockState());
            event.registerEntityRenderer(type.get(), ctx -> new BlockStackRenderer<>(ctx, projectile -> shell));
        }
    }

    /** New resources may bring a fixed post shader, so the shader manager tries loading again. */
    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) resources -> PrototypeShellShaderManager.INSTANCE.onResourceReload());
    }
}
