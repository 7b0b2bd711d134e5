/*
 * Turns a received nuclear detonation packet into a mushroom cloud effect at the sent position,
 * using the profile from NukeFxPayload.fxProfile, and adds it to the client effects.
 */
package com.example.cbcenhancedshells.network;

import com.example.cbcenhancedshells.client.fx.ClientFx;
import com.example.cbcenhancedshells.client.fx.MushroomCloudEffect;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public class NukeFxClientHandler {

    public static void handle(NukeFxPayload payload, IPayloadContext context) {
        // ClientFx is only touched on the client main thread.
        context.enqueueWork(() -> ClientFx.add(
                new MushroomCloudEffect(payload.x(), payload.y(), payload.z(), payload.fxProfile())));
    }
}
