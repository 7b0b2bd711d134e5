/*
 * Handles a prototype shell detonation on the client by moving the work onto the main thread. It
 * logs the event at debug level. It then starts the shader effect and adds the matching client
 * effect, feeding both the same position, effect type and tier.
 */
package com.example.cbcenhancedshells.network;

import com.example.cbcenhancedshells.CBCEnhancedShells;
import com.example.cbcenhancedshells.client.PrototypeShellShaderManager;
import com.example.cbcenhancedshells.client.fx.ClientFx;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PrototypeShellDetonationClientHandler {

    public static void handle(PrototypeShellDetonationPayload payload, IPayloadContext context) {
        // Payload handlers are called off the main thread, so shader and effect state is only
        // touched inside enqueueWork.
        context.enqueueWork(() -> {
            CBCEnhancedShells.LOGGER.debug("Prototype Shell detonation: pos=({}, {}, {}), effect={}, tier={}",
                payload.x(), payload.y(), payload.z(), payload.effectType(), payload.tier());

            // Start the shader effect
            PrototypeShellShaderManager.INSTANCE.startEffect(
                payload.x(), payload.y(), payload.z(),
                payload.effectType(), payload.tier()
            );

            // Add the matching client-side visual effect
            ClientFx.add(ClientFx.shaderShellFx(
                payload.effectType(), payload.tier(),
                payload.x(), payload.y(), payload.z()
            ));
        });
    }
}
