// Stand-in for NeoForge's IPayloadContext: where a received payload is handled.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The player on the receiving side: the sender on the server, the local player on a client. */
    Player player();
}
