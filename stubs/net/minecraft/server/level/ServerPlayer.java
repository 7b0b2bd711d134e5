// Stand-in for Minecraft's ServerPlayer: a player on the server; it keeps the payloads sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** Payloads the server sent to this player's client, as that client decoded them. */
    public final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }
}
