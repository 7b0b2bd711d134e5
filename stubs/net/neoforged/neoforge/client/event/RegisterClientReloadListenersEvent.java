// Stand-in for NeoForge's RegisterClientReloadListenersEvent: lets mods hear about resource reloads.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners;

    /** Registered listeners are added to the given list. */
    public RegisterClientReloadListenersEvent(List<ResourceManagerReloadListener> listeners) {
        this.listeners = listeners;
    }

    public void registerReloadListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }
}
