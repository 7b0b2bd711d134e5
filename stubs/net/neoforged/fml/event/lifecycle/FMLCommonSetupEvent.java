// Stand-in for NeoForge's FMLCommonSetupEvent: common setup, whose enqueued work the loader runs
// on the main thread afterwards.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        // If the task throws, done never completes here; NeoForge's future would complete
        // exceptionally instead.
        work.add(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    /** Host: runs the enqueued work. */
    public void runEnqueuedWork() { work.forEach(Runnable::run); }
}
