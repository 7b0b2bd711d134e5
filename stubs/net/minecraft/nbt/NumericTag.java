// Stand-in for Minecraft's numeric tags (byte, int, float, double): a number with its tag type,
// readable as any primitive number type.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    private NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    public static NumericTag ofByte(byte v) { return new NumericTag(TAG_BYTE, v); }
    public static NumericTag ofInt(int v) { return new NumericTag(TAG_INT, v); }
    public static NumericTag ofFloat(float v) { return new NumericTag(TAG_FLOAT, v); }
    public static NumericTag ofDouble(double v) { return new NumericTag(TAG_DOUBLE, v); }

    public byte getAsByte() { return value.byteValue(); }
    public int getAsInt() { return value.intValue(); }
    public float getAsFloat() { return value.floatValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override
    public byte getId() { return id; }

    // Numeric tags are immutable, so a copy can share the instance.
    @Override
    public Tag copy() { return this; }

    @Override
    public boolean equals(Object o) { return o instanceof NumericTag t && t.id == id && t.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode() * 31 + id; }

    /**
     * Prints the bare number; real SNBT adds a type suffix, such as 1b or 1.5f.
     */
    @Override
    public String toString() { return value.toString(); }
}
