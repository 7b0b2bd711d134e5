// Stand-in for Minecraft's StreamEncoder: writes a value to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, T> {
    void encode(B buf, T value);
}
