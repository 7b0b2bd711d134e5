// Stand-in for Minecraft's MinecraftServer: the integrated server with one level; it counts
// ticks and runs each TickTask at its tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final List<TickTask> tasks = new ArrayList<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Level.Storage storage) {
        this.overworld = new ServerLevel(this, storage);
    }

    public int getTickCount() { return tickCount; }
    public ServerLevel overworld() { return overworld; }
    public boolean isRunning() { return running; }

    public void tell(TickTask task) { tasks.add(task); }

    /** One server tick: the tick events around the tasks that are due and the level's tick. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        List<TickTask> due = new ArrayList<>();
        for (Iterator<TickTask> it = tasks.iterator(); it.hasNext(); ) {
            TickTask t = it.next();
            if (t.getTick() <= tickCount) { due.add(t); it.remove(); }
        }
        due.forEach(TickTask::run);
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stopServer() {
        running = false;
        tasks.clear();
        overworld.detachServer();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
