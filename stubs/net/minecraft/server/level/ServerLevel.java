// Stand-in for Minecraft's ServerLevel: the server's level, run by its MinecraftServer.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private MinecraftServer server;
    /** Blocks changed since the clients were last sent the changes. */
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, Storage storage) {
        super(false, storage);
        this.server = server;
    }

    /** Null once the server has stopped. */
    public MinecraftServer getServer() { return server; }

    public void detachServer() { server = null; }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos.immutable());
    }

    /** Host: the blocks changed since the last call, as the game sends them at the end of a tick. */
    public List<BlockPos> takeChangedBlocks() {
        List<BlockPos> out = List.copyOf(changedBlocks);
        changedBlocks.clear();
        return out;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
}
