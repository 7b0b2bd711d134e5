// Stand-in for Minecraft's ServerLevel: the server's level, run by its MinecraftServer.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private MinecraftServer server;

    public ServerLevel(MinecraftServer server, Storage storage) {
        super(false, storage);
        this.server = server;
    }

    /** Null once the server has stopped. */
    public MinecraftServer getServer() { return server; }

    public void detachServer() { server = null; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
}
