/*
 * Registers this mod's network payloads when the mod event bus fires the payload-registration
 * event. Three kinds travel server to client: prototype shell detonations, nuke effects and small
 * blasts. Each pairs a type id and a stream codec with a handler. Designator targets travel client
 * to server. Both sides must register the same set under the same version string for the payloads
 * to decode.
 */
package com.example.cbcenhancedshells.network;

import com.example.cbcenhancedshells.client.fx.ClientFx;
import com.example.cbcenhancedshells.client.fx.SmallBlastEffect;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "cbc_enhanced_shells", bus = EventBusSubscriber.Bus.MOD)
public class CBCESNetworking {

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under this version string, so changing it affects all
        // four.
        PayloadRegistrar registrar = event.registrar("1.0.0");

        registrar.playToClient(
            PrototypeShellDetonationPayload.TYPE,
            PrototypeShellDetonationPayload.STREAM_CODEC,
            PrototypeShellDetonationClientHandler::handle
        );

        registrar.playToClient(
            NukeFxPayload.TYPE,
            NukeFxPayload.STREAM_CODEC,
            NukeFxClientHandler::handle
        );

        // Small blasts have no handler class. The lambda itself defers the work with enqueueWork,
        // so ClientFx.add runs on the client main thread rather than the network thread, and it
        // builds the effect straight from the payload's five fields.
        registrar.playToClient(
            SmallBlastPayload.TYPE,
            SmallBlastPayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(
                    () -> ClientFx.add(
                            new SmallBlastEffect(
                                    p.x(), p.y(), p.z(), p.kind(), p.scale())))
        );

        // 客户端->服务器：指示器设置目标（含 XYZ）。
        registrar.playToServer(
                DesignatorSetTargetPayload.TYPE,
                DesignatorSetTargetPayload.STREAM_CODEC,
                DesignatorSetTargetServerHandler::handle
        );
    }
}
