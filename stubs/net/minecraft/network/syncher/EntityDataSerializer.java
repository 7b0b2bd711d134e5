// Stand-in for Minecraft's EntityDataSerializer: the value type of a synched entity field.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** The value as another side receives it: immutable values are their own copy. */
    default T copy(T value) { return value; }
}
