// Stand-in for Minecraft's OptionInstance: one option value of the video settings.
package net.minecraft.client;

import java.util.Objects;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        this.value = Objects.requireNonNull(initial);
    }

    public T get() {
        return value;
    }

    /**
     * Any non-null value is kept here. Minecraft's OptionInstance rejects a value outside the
     * option's range and tells its update callback of a change.
     */
    public void set(T value) {
        this.value = Objects.requireNonNull(value);
    }
}
