// Stand-in for Minecraft's DoubleTag: a single 64-bit double.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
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
        return (float) value;
    }

    @Override
    public double getAsDouble() {
        return value;
    }

    // Compared by bits, like Double.equals, so NaN equals NaN and hashCode stays consistent.
    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleTag t && Double.doubleToLongBits(t.value) == Double.doubleToLongBits(value);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
