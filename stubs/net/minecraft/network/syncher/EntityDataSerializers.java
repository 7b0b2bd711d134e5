// Stand-in for Minecraft's EntityDataSerializers.
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;

/**
 * Values here only have a copy rule; Minecraft's serializers also carry a stream codec for the
 * network.
 */
public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>() {
        @Override
        public CompoundTag copy(CompoundTag value) { return value.copy(); }
    };
}
