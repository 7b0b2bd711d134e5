/*
 * Carries the block the player's target designator picked from client to server as three integers;
 * TYPE is the channel id it travels under and STREAM_CODEC turns it into bytes and back.
 */
package com.example.cbcenhancedshells.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client-to-server: the block the player's target designator picked. */
public record DesignatorSetTargetPayload(int x, int y, int z) implements CustomPacketPayload {

    public static final Type<DesignatorSetTargetPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cbc_enhanced_shells", "designator_set_target"));

    /**
     * The coordinates are written as VarInts in x, y, z order and read back in that same order
     * through the record constructor, so both sides must use this layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DesignatorSetTargetPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DesignatorSetTargetPayload::x,
            ByteBufCodecs.VAR_INT, DesignatorSetTargetPayload::y,
            ByteBufCodecs.VAR_INT, DesignatorSetTargetPayload::z,
            DesignatorSetTargetPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
