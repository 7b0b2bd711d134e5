package com.example.cbcenhancedshells.client;

import com.example.cbcenhancedshells.CBCESBlockEntities;
import com.example.cbcenhancedshells.CBCESEntityTypes;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/** Client start-up on the mod bus: the renderers of the mod's entities and block entities. */
@EventBusSubscriber(modid = "cbc_enhanced_shells", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CBCESClientSetup {
    private CBCESClientSetup() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CBCESEntityTypes.SMALL_MISSILE.get(), SmallMissileRenderer::new);
        event.registerEntityRenderer(CBCESEntityTypes.CLUSTER_BOMBLET.get(), ClusterBombletRenderer::new);
        event.registerBlockEntityRenderer(CBCESBlockEntities.MISSILE_RACK.get(), MissileRackRenderer::new);
    }

    /** New resources may bring a fixed post shader, so the shader manager tries loading again. */
    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) resources -> PrototypeShellShaderManager.INSTANCE.onResourceReload());
    }
}
