// Stand-in for NeoForge's ClientPlayerNetworkEvent: the client's connection to a world.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the player leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
