// Stand-in for Minecraft's IntArrayTag: an array of ints (used for UUIDs and positions).
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

public final class IntArrayTag implements Tag {
    private final int[] values;

    // Keeps the given array, as the real tag does; copy() is what detaches it.
    public IntArrayTag(int[] values) {
        this.values = Objects.requireNonNull(values, "values");
    }

    public int[] getAsIntArray() {
        return values;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(values.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(t.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.append(']').toString();
    }
}
