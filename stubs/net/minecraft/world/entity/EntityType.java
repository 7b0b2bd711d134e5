// Stand-in for Minecraft's EntityType: an entity factory with the entity's size.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98f, 0.98f).build("falling_block");
    public static final EntityType<Zombie> ZOMBIE = Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6f, 1.95f).build("zombie");
    public static final EntityType<Phantom> PHANTOM = Builder.<Phantom>of(Phantom::new, MobCategory.MONSTER).sized(0.9f, 0.5f).build("phantom");
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>(null, MobCategory.MISC, EntityDimensions.scalable(0.6f, 1.8f), "player");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String name;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String name) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.name = name;
    }

    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public EntityDimensions getDimensions() { return dimensions; }

    @Override
    public String toString() { return "EntityType(" + name + ")"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }


        public EntityType<T> build(String name) { return new EntityType<>(factory, category, dimensions, name); }
    }
}
