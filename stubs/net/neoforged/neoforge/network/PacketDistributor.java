// Stand-in for NeoForge's PacketDistributor: sends payloads to players or to the server.
package net.neoforged.neoforge.network;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * This stub sends nothing over a connection. Each payload is handed separately to the
     * in-process NetworkRegistry, which encodes and decodes it at once.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload p : more) NetworkRegistry.sendToClient(player, p);
    }

    /** Every player of the level within {@code radius} of the point, but {@code excluded}. */
    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z,
                                         double radius, CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer p : level.players()) {
            if (p != excluded && p.distanceToSqr(x, y, z) < radius * radius) sendToPlayer(p, payload, more);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload p : more) NetworkRegistry.sendToServer(p);
    }
}
