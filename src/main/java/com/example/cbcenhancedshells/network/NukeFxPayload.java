/*
 * Defines the packet the server sends for a nuclear detonation visual. It holds three doubles for
 * the position and a VarInt for the profile, and clients decode the profile through fxProfile.
 */
package com.example.cbcenhancedshells.network;

import com.example.cbcenhancedshells.NukeFxProfile;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server-to-client nuclear detonation visual: where, and the {@link NukeFxProfile} (sent as its
 * ordinal, so profiles must only be appended).
 */
public record NukeFxPayload(double x, double y, double z, int profile) implements CustomPacketPayload {

    public static final Type<NukeFxPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cbc_enhanced_shells", "nuke_fx"));

    public static final StreamCodec<RegistryFriendlyByteBuf, NukeFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, NukeFxPayload::x,
            ByteBufCodecs.DOUBLE, NukeFxPayload::y,
            ByteBufCodecs.DOUBLE, NukeFxPayload::z,
            ByteBufCodecs.VAR_INT, NukeFxPayload::profile,
            NukeFxPayload::new);

    public NukeFxProfile fxProfile() {
        NukeFxProfile[] all = NukeFxProfile.values();
        // An out-of-range ordinal is clamped, not rejected: with five profiles, -3 gives index 0
        // and 9 gives index 4, so the nearest end profile is used and no exception is thrown.
        return all[Math.max(0, Math.min(all.length - 1, profile))];
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
