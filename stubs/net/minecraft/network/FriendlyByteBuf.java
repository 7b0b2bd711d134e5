// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf wrapper with var-int and string helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    /** Writes 7 bits per byte, low bits first; the high bit marks that another byte follows. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    /** Writes the UTF-8 byte length as a VarInt, then the bytes. */
    public FriendlyByteBuf writeUtf(String value) {
        // No length limit here; Minecraft's writeUtf throws once the string exceeds 32767
        // characters.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        // Only the readable bytes bound the length here; Minecraft's readUtf also rejects lengths
        // over its 32767-character limit.
        if (length < 0 || length > source.readableBytes()) {
            throw new IllegalStateException("String length " + length + " does not fit the "
                    + source.readableBytes() + " readable bytes");
        }
        String value = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.skipBytes(length);
        return value;
    }
}
