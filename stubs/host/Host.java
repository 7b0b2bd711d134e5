// Stand-in for the game itself (NeoForge's loader, the integrated server and the client): boots
// the mods it finds the way NeoForge does, then runs one flat level with one player on each side.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLConstructModEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    /** The other mods this host stands in for; they count as loaded. */
    private static final List<String> HOST_MODS = List.of("minecraft", "neoforge", "create", "createbigcannons");

    public final List<ModContainer> mods = new ArrayList<>();
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client;
    /** The client's copy of each server entity, by its id. */
    private final Map<Integer, Entity> clientEntities = new HashMap<>();

    private Host(Path runDir, List<String> optionalMods) {
        HOST_MODS.forEach(ModList.get()::add);
        optionalMods.forEach(ModList.get()::add);
        bootstrap();
        List<Class<?>> classes = scanMods();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModList.get().add(mod.value());
            ModContainer container = new ModContainer(mod.value(), new EventBus());
            mods.add(container);
            registerSubscribers(classes, container);
            construct(c, container);
        }
        forEachModBus(bus -> bus.post(new FMLConstructModEvent()));
        for (ModContainer m : mods) {
            // Every config type, server ones too, loads here from run/config at boot. NeoForge
            // loads a server config from the world's serverconfig folder when the world starts.
            for (Map.Entry<ModConfig.Type, ModConfigSpec> e : m.getConfigs().entrySet()) {
                e.getValue().load(runDir.resolve("config").resolve(m.getModId() + "-" + e.getKey().extension() + ".toml"));
            }
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRATION_ORDER) forEachModBus(bus -> bus.post(new RegisterEvent(registry)));
        forEachModBus(bus -> bus.post(new RegisterCapabilitiesEvent()));
        forEachModBus(bus -> bus.post(new FMLCommonSetupEvent()).runEnqueuedWork());
        forEachModBus(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        mods.forEach(m -> Language.load(m.getModId()));

        Level.Storage world = new Level.Storage(0, 64);
        server = new MinecraftServer(world);
        level = server.overworld();
        player = new ServerPlayer(server, level, "Dev");
        player.setPos(0.5, 1, 0.5);
        level.addFreshEntity(player);

        client = new Minecraft();
        forEachModBus(client::registerRenderers);
        forEachModBus(client::registerReloadListeners);
        LocalPlayer local = new LocalPlayer(new ClientLevel(world), "Dev");
        local.setPos(0.5, 1, 0.5);
        client.joinWorld((ClientLevel) local.level(), local);
        NetworkRegistry.connect(player, () -> client.player, client::execute,
                task -> server.tell(new TickTask(server.getTickCount(), task)));
    }

    /** Boots the game once for this JVM, with these optional mods counted as loaded. */
    public static Host boot(Path runDir, String... optionalMods) {
        return new Host(runDir, List.of(optionalMods));
    }

    /** Boots in a fresh temporary run folder. */
    public static Host boot(String... optionalMods) {
        try {
            return boot(Files.createTempDirectory("host-run"), optionalMods);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs {@code ticks} game ticks: the server's and what it sends, then the client's, then one frame. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            sendChanges();
            client.tick();
            client.renderFrame(0.5f);
        }
    }

    /**
     * What the server sends its client at the end of a tick, and the client makes of it: entities
     * that appeared (spawn packet, then their synched data), moved or changed, or went; block
     * entities that appeared (filled from their update tag) or went, and the update packets of
     * changed blocks. Block states need nothing: the client level shares them.
     */
    private void sendChanges() {
        ClientLevel cl = client.level;
        if (cl == null) return;
        Set<Integer> present = new HashSet<>();
        // Every entity is synced every tick, however far away it is. The game sends only entities
        // within tracking range, at each type's update interval.
        for (Entity e : level.getAllEntities()) {
            present.add(e.getId());
            Entity copy = clientEntities.get(e.getId());
            List<SynchedEntityData.DataValue<?>> data = e.getEntityData().packDirty();
            if (copy == null) {
                // A player is not sent as an entity: the client has its own.
                if ((copy = e.getType().create(cl)) == null) continue;
                copy.setId(e.getId());
                copy.setUUID(e.getUUID());
                data = e.getEntityData().getNonDefaultValues();
                clientEntities.put(e.getId(), copy);
                cl.addFreshEntity(copy);
            }
            copy.setPos(e.position());
            copy.setYRot(e.getYRot());
            copy.setXRot(e.getXRot());
            copy.setDeltaMovement(e.getDeltaMovement());
            if (data != null) copy.getEntityData().assignValues(data);
        }
        for (Iterator<Entity> it = clientEntities.values().iterator(); it.hasNext(); ) {
            Entity copy = it.next();
            if (present.contains(copy.getId())) continue;
            copy.discard();
            it.remove();
        }

        HolderLookup.Provider registries = level.registryAccess();
        for (BlockEntity mine : cl.getBlockEntities()) {
            BlockEntity be = level.getBlockEntity(mine.getBlockPos());
            if (be == null || be.getType() != mine.getType()) cl.removeBlockEntity(mine.getBlockPos());
            // The client's block changed with the server's; its block entity follows, as in the game.
            else mine.setBlockState(cl.getBlockState(mine.getBlockPos()));
        }
        for (BlockEntity be : level.getBlockEntities()) {
            if (cl.getBlockEntity(be.getBlockPos()) != null) continue;
            BlockEntity copy = be.getType().create(be.getBlockPos(), be.getBlockState());
            // The game's default handleUpdateTag.
            copy.loadWithComponents(be.getUpdateTag(registries), registries);
            cl.setBlockEntity(copy);
        }
        for (BlockPos pos : level.takeChangedBlocks()) {
            BlockEntity be = level.getBlockEntity(pos), mine = cl.getBlockEntity(pos);
            ClientboundBlockEntityDataPacket packet = be == null || mine == null ? null : be.getUpdatePacket();
            // The game's default onDataPacket.
            if (packet != null && !packet.getTag().isEmpty()) mine.loadWithComponents(packet.getTag(), registries);
        }
    }

    /** Moves both sides' player, as the client reports its position to the server. */
    public void movePlayer(double x, double y, double z) {
        player.setPos(x, y, z);
        client.player.setPos(x, y, z);
    }

    public void stop() {
        client.leaveWorld();
        NetworkRegistry.disconnect();
        server.stopServer();
    }

    /** The game's own content: vanilla and the other mods this host stands in for. */
    private static void bootstrap() {
        try {
            for (String c : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityType",
                    "rbasamoyai.createbigcannons.index.CBCBlockEntities", "rbasamoyai.createbigcannons.index.CBCEntityTypes")) {
                Class.forName(c);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void forEachModBus(java.util.function.Consumer<IEventBus> action) {
        mods.forEach(m -> action.accept(m.getEventBus()));
    }

    private static void registerSubscribers(List<Class<?>> classes, ModContainer container) {
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !sub.modid().equals(container.getModId())) continue;
            // This host runs a client with its integrated server, so both sides' subscribers load.
            if (!List.of(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(c);
        }
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        try {
            for (Constructor<?> ctor : modClass.getConstructors()) {
                Class<?>[] p = ctor.getParameterTypes();
                Object[] args = new Object[p.length];
                for (int i = 0; i < p.length; i++) {
                    // A Dist or any other parameter gets null here. NeoForge passes the running
                    // dist for a Dist parameter.
                    args[i] = p[i] == IEventBus.class ? container.getEventBus() : p[i] == ModContainer.class ? container : null;
                }
                ctor.newInstance(args);
                return;
            }
            throw new IllegalStateException("No public constructor in " + modClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modClass, e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Every class of every folder on the classpath that holds a mod (a META-INF/neoforge.mods.toml). */
    private static List<Class<?>> scanMods() {
        List<Class<?>> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Path root = Path.of(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                        String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                        out.add(Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader()));
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the mods on the classpath", e);
        }
        return out;
    }
}
