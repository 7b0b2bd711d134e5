// Stand-in for Minecraft's NumericTag: a number tag readable as any primitive number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract byte getAsByte();

    public abstract int getAsInt();

    public abstract long getAsLong();

    public abstract float getAsFloat();

    public abstract double getAsDouble();

    // Numeric tags are immutable, so a copy can share the instance.
    @Override
    public Tag copy() {
        return this;
    }
}
