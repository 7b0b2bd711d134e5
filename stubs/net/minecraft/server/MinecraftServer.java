// Stand-in for Minecraft's MinecraftServer: the integrated server with one level; it counts
// ticks and runs what tell() queued once the current tick's work is done, whatever tick it carries.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final Deque<TickTask> tasks = new ArrayDeque<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Level.Storage storage) {
        this.overworld = new ServerLevel(this, storage);
    }

    public int getTickCount() { return tickCount; }
    public ServerLevel overworld() { return overworld; }
    public boolean isRunning() { return running; }

    public void tell(TickTask task) { tasks.add(task); }

    /** One server tick: the tick events around the level's tick, then every queued task, as the
     *  game runs them while it waits for the next tick. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    public void stopServer() {
        running = false;
        tasks.clear();
        overworld.detachServer();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
