// Stand-in for Minecraft's FloatTag: a single 32-bit float.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public byte getAsByte() {
        return (byte) getAsInt();
    }

    @Override
    public int getAsInt() {
        return (int) value;
    }

    @Override
    public long getAsLong() {
        return (long) value;
    }

    @Override
    public float getAsFloat() {
        return value;
    }

    @Override
    public double getAsDouble() {
        return value;
    }

    // Compared by bits, like Float.equals, so NaN equals NaN and hashCode stays consistent.
    @Override
    public boolean equals(Object o) {
        return o instanceof FloatTag t && Float.floatToIntBits(t.value) == Float.floatToIntBits(value);
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
