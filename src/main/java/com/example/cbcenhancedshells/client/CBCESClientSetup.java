package com.example.cbcenhancedshells.client;

import com.example.cbcenhancedshells.CBCESBlockEntities;
import com.example.cbcenhancedshells.CBCESEntityTypes;
import com.example.cbcenhancedshells.client.fx.FxRenderTypes;
import com.example.cbcenhancedshells.rocket.RocketEntity;

import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Client start-up on the mod bus: renderers, render buffers and the shader reload listener. */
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
            // The list is built once per type, so every frame reuses the same list.
            List<BlockState> shell = List.of(BuiltInRegistries.BLOCK.get(type.getId()).defaultBlockState());
            event.registerEntityRenderer(type.get(), ctx -> new BlockStackRenderer<>(ctx, projectile -> shell));
        }
    }

    /**
     * FxContext keeps a consumer of every FX render type open through a frame and flushes each
     * with its own endBatch, so each type needs a buffer of its own: types left to the shared
     * buffer would close each other's consumers.
     */
    @SubscribeEvent
    public static void onRegisterRenderBuffers(RegisterRenderBuffersEvent event) {
        // Every type that FxContext draws into must be in this list; a type left out falls back to
        // the shared buffer. softTex and the other texture methods cache by texture, so these
        // calls return the same instances that FxContext draws into.
        for (RenderType type : List.of(FxRenderTypes.ADDITIVE, FxRenderTypes.TRANSLUCENT,
                FxRenderTypes.softTex(FxRenderTypes.TEX_SMOKE), FxRenderTypes.softTex(FxRenderTypes.TEX_SMOKE_NEAR),
                FxRenderTypes.additiveTex(FxRenderTypes.TEX_FIRE), FxRenderTypes.additiveTexInner(FxRenderTypes.TEX_FIRE),
                FxRenderTypes.additiveTex(FxRenderTypes.TEX_GLOW))) {
            event.registerRenderBuffer(type);
        }
    }

    /** New resources may bring a fixed post shader, so the shader manager tries loading again. */
    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // The cast picks the single-method listener interface for the lambda.
        event.registerReloadListener((ResourceManagerReloadListener) resources -> PrototypeShellShaderManager.INSTANCE.onResourceReload());
    }
}
