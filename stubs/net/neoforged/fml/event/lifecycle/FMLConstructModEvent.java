// Stand-in for NeoForge's FMLConstructModEvent: posted on the mod bus right after construction.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLConstructModEvent extends Event {
}
