// Stand-in for Minecraft's BuiltInRegistries: the game's global registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * Only eight registries exist here; the real class holds many more.
     */
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>("sound_event");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>("data_component_type");
    public static final Registry<Block> BLOCK = new Registry<>("block");
    public static final Registry<Item> ITEM = new Registry<>("item");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>("entity_type");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>("block_entity_type");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>("particle_type");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>("creative_mode_tab");

    /** The order the loader fires registration in: what an entry's constructor reads comes first. */
    public static final java.util.List<Registry<?>> REGISTRATION_ORDER = java.util.List.of(
            SOUND_EVENT, DATA_COMPONENT_TYPE, BLOCK, ITEM, ENTITY_TYPE, BLOCK_ENTITY_TYPE, PARTICLE_TYPE, CREATIVE_MODE_TAB);
}
