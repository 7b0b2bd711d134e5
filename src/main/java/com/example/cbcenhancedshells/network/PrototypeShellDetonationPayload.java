/*
 * Defines the packet the server sends when a prototype shell detonates: its position, effect type
 * and tier, with the channel id and codec that clients use to receive it.
 */
package com.example.cbcenhancedshells.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server-to-client prototype shell detonation: where, which effect (1..5, see
 * {@link com.example.cbcenhancedshells.ShaderShellSpec}) and which tier.
 */
public record PrototypeShellDetonationPayload(double x, double y, double z, int effectType, int tier) implements CustomPacketPayload {

    public static final Type<PrototypeShellDetonationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cbc_enhanced_shells", "prototype_shell_detonation"));

    /**
     * On the wire the order is x, y, z, effectType, tier. The position goes as full doubles so the
     * client effect starts at the exact point. Effect type and tier are passed on exactly as
     * decoded, with no clamping in this record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PrototypeShellDetonationPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, PrototypeShellDetonationPayload::x,
            ByteBufCodecs.DOUBLE, PrototypeShellDetonationPayload::y,
            ByteBufCodecs.DOUBLE, PrototypeShellDetonationPayload::z,
            ByteBufCodecs.VAR_INT, PrototypeShellDetonationPayload::effectType,
            ByteBufCodecs.VAR_INT, PrototypeShellDetonationPayload::tier,
            PrototypeShellDetonationPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
