/*
 * Carries one small explosion's position, kind and visual scale from the server to clients. The
 * codec writes the five fields in declaration order and rebuilds the record through its canonical
 * constructor. The TYPE id ties the record to the handler registered for it.
 */
package com.example.cbcenhancedshells.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server-to-client blast visual for small explosions, drawn client-side as a
 * {@link com.example.cbcenhancedshells.client.fx.SmallBlastEffect}.
 */
public record SmallBlastPayload(double x, double y, double z, int kind, float scale) implements CustomPacketPayload {

	/**
	 * Kinds are plain ints sent as VAR_INT, so each of these values fits in one byte. A kind
	 * outside 0..3 is not rejected here.
	 */
	public static final int KIND_HE = 0;
	public static final int KIND_INCENDIARY = 1;
	public static final int KIND_FRAGMENTATION = 2;
	public static final int KIND_AIRBURST = 3;

	public static final Type<SmallBlastPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("cbc_enhanced_shells", "small_blast"));

	/**
	 * Encoding and decoding use the same field order. For kinds 0 to 3 one payload body is 3×8
	 * (doubles) + 1 (varint) + 4 (float) = 29 bytes. Reordering these pairs breaks decoding on
	 * peers that use the old order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SmallBlastPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.DOUBLE, SmallBlastPayload::x,
			ByteBufCodecs.DOUBLE, SmallBlastPayload::y,
			ByteBufCodecs.DOUBLE, SmallBlastPayload::z,
			ByteBufCodecs.VAR_INT, SmallBlastPayload::kind,
			ByteBufCodecs.FLOAT, SmallBlastPayload::scale,
			SmallBlastPayload::new);

	/**
	 * Returns the shared TYPE constant, which the registrar matches to pick this record's codec
	 * and handler.
	 */
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
