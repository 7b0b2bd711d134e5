// Stand-in for Minecraft's SynchedEntityData: an entity's synched fields; a change is reported
// to the entity as the client would see it arrive, and marked for sending to clients.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items;

    private SynchedEntityData(Entity entity, Map<Integer, DataItem<?>> items) {
        this.entity = entity;
        this.items = items;
    }

    /**
     * Ids come from one global counter and ignore owner, whereas Minecraft numbers them per entity
     * class and caps them.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> item = items.get(key.id());
        if (item == null) throw new IllegalArgumentException("Unknown synched data key " + key);
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> key) { return item(key).value; }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        DataItem<T> item = item(key);
        if (Objects.equals(value, item.value)) return;
        item.value = value;
        item.dirty = true;
        entity.onSyncedDataUpdated(key);
    }

    /** The values changed since the last call, as sent to clients; null when none changed. */
    @Nullable
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items.values()) {
            if (item.dirty) out.add(item.pack());
            item.dirty = false;
        }
        return out.isEmpty() ? null : out;
    }

    /** The values that differ from their defaults, as sent with an entity's spawn. */
    public List<DataValue<?>> getNonDefaultValues() {
        // Gives an empty list when every value is default, where Minecraft's returns null.
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items.values()) if (!Objects.equals(item.value, item.initial)) out.add(item.pack());
        return out;
    }

    /** Takes values that arrived from the server. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) assign(v);
    }

    private <T> void assign(DataValue<T> v) {
        item(v.accessor()).value = v.accessor().serializer().copy(v.value());
        entity.onSyncedDataUpdated(v.accessor());
    }

    /** One field's value as it travels: a copy of its own. */
    public record DataValue<T>(EntityDataAccessor<T> accessor, T value) {}

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initial = value;
            this.value = value;
        }

        DataValue<T> pack() { return new DataValue<>(accessor, accessor.serializer().copy(value)); }
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(Entity entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            items.put(key.id(), new DataItem<>(key, value));
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, items); }
    }
}
