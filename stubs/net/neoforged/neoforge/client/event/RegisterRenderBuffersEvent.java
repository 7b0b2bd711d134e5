// Stand-in for NeoForge's RegisterRenderBuffersEvent: render types that get a buffer of their own.
package net.neoforged.neoforge.client.event;

import java.util.Set;

import net.minecraft.client.renderer.RenderType;
import net.neoforged.bus.api.Event;

public class RegisterRenderBuffersEvent extends Event {
    private final Set<RenderType> fixed;

    public RegisterRenderBuffersEvent(Set<RenderType> fixed) { this.fixed = fixed; }

    public void registerRenderBuffer(RenderType type) { fixed.add(type); }
}
