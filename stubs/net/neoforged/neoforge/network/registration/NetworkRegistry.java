// Stand-in for NeoForge's NetworkRegistry: the registered payloads and the one link between the
// integrated server and its client. A payload crosses as bytes: encoded with its codec on one
// side, decoded on the other, then handed to the registered handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private NetworkRegistry() {}

    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toClient) {}

    private static final Map<CustomPacketPayload.Type<?>, Registration> PAYLOADS = new HashMap<>();

    private static ServerPlayer connectedPlayer;
    private static Supplier<Player> clientPlayer;
    private static Executor clientThread;
    private static Executor serverThread;

    /**
     * The version argument is never used here. NeoForge, by contrast, compares payload versions
     * when a connection is negotiated.
     */
    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) {
        if (PAYLOADS.containsKey(type)) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        PAYLOADS.put(type, new Registration(codec, handler, toClient));
    }

    /** Host: links the server player to the client, each side with its main-thread executor. */
    public static void connect(ServerPlayer player, Supplier<Player> localPlayer, Executor client, Executor server) {
        connectedPlayer = player;
        clientPlayer = localPlayer;
        clientThread = client;
        serverThread = server;
    }

    public static void disconnect() { connectedPlayer = null; }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Registration r = registration(payload, true);
        CustomPacketPayload received = transfer(r, payload);
        player.received.add(received);
        // Only the player linked by connect has the payload handled. For any other player the
        // payload is just recorded in that player's received list.
        if (player == connectedPlayer) deliver(r, received, context(clientThread, clientPlayer.get()));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (connectedPlayer == null) throw new IllegalStateException("Not connected to a server");
        Registration r = registration(payload, false);
        deliver(r, transfer(r, payload), context(serverThread, connectedPlayer));
    }

    private static Registration registration(CustomPacketPayload payload, boolean toClient) {
        Registration r = PAYLOADS.get(payload.type());
        if (r == null || r.toClient() != toClient)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        return r;
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload transfer(Registration r, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) r.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.INSTANCE);
        codec.encode(buf, payload);
        CustomPacketPayload decoded = codec.decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left bytes unread");
        return decoded;
    }

    /**
     * The handler runs at once on the sending thread. NeoForge, by default, hands payloads to the
     * receiving side's main thread, so here only enqueueWork moves work to another thread.
     */
    @SuppressWarnings("unchecked")
    private static void deliver(Registration r, CustomPacketPayload payload, IPayloadContext context) {
        ((IPayloadHandler<CustomPacketPayload>) r.handler()).handle(payload, context);
    }

    private static IPayloadContext context(Executor thread, Player player) {
        return new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, thread); }

            @Override
            public Player player() { return player; }
        };
    }
}
