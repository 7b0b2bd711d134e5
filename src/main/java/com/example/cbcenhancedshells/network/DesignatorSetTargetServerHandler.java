/*
 * Stores a received designator target on the server, in the data component of the target
 * designator the sending player holds; if neither hand holds one, the packet changes nothing.
 */
package com.example.cbcenhancedshells.network;

import com.example.cbcenhancedshells.CBCESDataComponents;
import com.example.cbcenhancedshells.rocket.TargetDesignatorItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DesignatorSetTargetServerHandler {

    public static void handle(DesignatorSetTargetPayload payload, IPayloadContext context) {
        // The work is queued so that the held item stack is read and changed on the server main
        // thread, not on the network thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            // The target goes into the designator the sender holds, main hand first.
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = player.getItemInHand(hand);
                if (stack.getItem() instanceof TargetDesignatorItem) {
                    // Any target already held in the component is replaced by the new position.
                    stack.set(CBCESDataComponents.DESIGNATOR_TARGET.get(), new BlockPos(payload.x(), payload.y(), payload.z()));
                    return;
                }
            }
        });
    }
}
