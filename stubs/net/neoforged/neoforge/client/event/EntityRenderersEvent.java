// Stand-in for NeoForge's EntityRenderersEvent: mod-bus events about entity and block entity renderers.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Collects which provider makes the renderer of each type; a later registration replaces an earlier one. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entities;
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities;

        /** Registrations go into the given maps. */
        public RegisterRenderers(Map<EntityType<?>, EntityRendererProvider<?>> entities,
                                 Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities) {
            this.entities = entities;
            this.blockEntities = blockEntities;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                              EntityRendererProvider<T> provider) {
            entities.put(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            blockEntities.put(type, provider);
        }
    }
}
