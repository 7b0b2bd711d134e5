package com.example.cbcenhancedshells.shells;

import com.example.cbcenhancedshells.CBCESEntityTypes;
import com.example.cbcenhancedshells.NukeFxProfile;
import com.example.cbcenhancedshells.NukeThermalPulse;
import com.example.cbcenhancedshells.compat.ClaimProtectionHelper;
import com.example.cbcenhancedshells.network.NukeFxPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;

/** The projectile of all four nuclear shells; its entity type picks the {@link NukeFxProfile}. */
public class NukeShellProjectile extends HEShellProjectile {

    /**
     * Players this close get the cloud: the largest renderDistance a client may set, so each
     * client's own setting decides whether it draws it.
     */
    private static final double FX_RANGE = 4000.0;

    public NukeShellProjectile(EntityType<? extends HEShellProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Any type not listed falls back to the Mk.1 profile.
     */
    private NukeFxProfile profile() {
        EntityType<?> t = this.getType();
        if (t == CBCESEntityTypes.NUKE_SHELL_MK2.get()) return NukeFxProfile.NUKE_MK2;
        if (t == CBCESEntityTypes.H_BOMB_MINI_SHELL.get()) return NukeFxProfile.H_BOMB_MINI;
        if (t == CBCESEntityTypes.H_BOMB_SHELL.get()) return NukeFxProfile.H_BOMB;
        return NukeFxProfile.NUKE_MK1;
    }

    @Override
    protected void detonate(Position position) {
        // Only the server detonates; clients learn of it through the payload below.
        if (!(this.level() instanceof ServerLevel level)) return;
        NukeFxProfile profile = profile();
        // The shell's own blast, as the other shells do, only where the impact point may be changed.
        if (ClaimProtectionHelper.canModifyBlock(level, BlockPos.containing(position.x(), position.y(), position.z()))) {
            super.detonate(position);
        }
        NukeThermalPulse.INSTANCE.start(level, position.x(), position.y(), position.z(), profile);

        // The profile is sent by ordinal, so both sides must share the NukeFxProfile order.
        NukeFxPayload payload = new NukeFxPayload(position.x(), position.y(), position.z(), profile.ordinal());
        for (ServerPlayer player : level.players()) {
            // Squared distances avoid a square root: 4000 squared is 16,000,000.
            if (player.distanceToSqr(position.x(), position.y(), position.z()) < FX_RANGE * FX_RANGE) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }
}
