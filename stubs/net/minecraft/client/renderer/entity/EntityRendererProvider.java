// Stand-in for Minecraft's EntityRendererProvider: makes the renderer of one entity type.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built with; the mod's renderers take nothing from it. */
    class Context {
    }
}
