// Stand-in for Minecraft's SynchedEntityData: an entity's synched fields; a change is reported
// to the entity as the client would see it arrive.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Entity entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown synched data key " + key);
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        Object old = get(key);
        values.put(key.id(), value);
        if (!value.equals(old)) entity.onSyncedDataUpdated(key);
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            values.put(key.id(), value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}
