// Stand-in for Minecraft's IntTag: a single 32-bit int.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public byte getAsByte() {
        return (byte) value;
    }

    @Override
    public int getAsInt() {
        return value;
    }

    @Override
    public long getAsLong() {
        return value;
    }

    @Override
    public float getAsFloat() {
        return value;
    }

    @Override
    public double getAsDouble() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag t && t.value == value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
