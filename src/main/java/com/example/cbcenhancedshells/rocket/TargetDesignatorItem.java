package com.example.cbcenhancedshells.rocket;

import com.example.cbcenhancedshells.CBCESDataComponents;
import com.example.cbcenhancedshells.network.DesignatorSetTargetPayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Picks a far target for guided rockets. Used in the air, the client picks the block looked at
 * and the server stores it in the held designator ({@link CBCESDataComponents#DESIGNATOR_TARGET});
 * used on a guided nose cone, it writes the stored target into the cone.
 */
public class TargetDesignatorItem extends Item {
    /** How far the designator reaches, well past the player's own reach. */
    private static final double REACH = 512.0;

    public TargetDesignatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Both sides return the same result; only the client picks and sends.
        ItemStack stack = player.getItemInHand(hand);
        // Only the client knows where the player looks; it tells the server.
        if (level.isClientSide) {
            // Partial tick 1.0; the false flag makes fluids not count as hits, so the ray passes
            // through water.
            HitResult hit = player.pick(REACH, 1.0f, false);
            // Looking at the sky or an entity sends nothing and fails.
            if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.fail(stack);
            BlockPos pos = ((BlockHitResult) hit).getBlockPos();
            // The payload carries only the block's coordinates; the server stores them on the held
            // item.
            PacketDistributor.sendToServer(new DesignatorSetTargetPayload(pos.getX(), pos.getY(), pos.getZ()));
        }
        // SUCCESS on the client, CONSUME on the server, as sidedSuccess gives.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Passes with no stored target or when the clicked block is not a guided cone, so the
        // block's own use runs instead.
        BlockPos target = context.getItemInHand().get(CBCESDataComponents.DESIGNATOR_TARGET.get());
        if (target == null || !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof GuidedNoseConeBlockEntity cone)) {
            return InteractionResult.PASS;
        }
        // Only the server writes the cone; the designator keeps its target and can mark several
        // cones.
        if (!context.getLevel().isClientSide) cone.setTarget(target);
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        BlockPos target = stack.get(CBCESDataComponents.DESIGNATOR_TARGET.get());
        tooltip.add(target == null
                ? Component.translatable("tooltip.cbc_enhanced_shells.target_designator.no_target")
                : Component.translatable("tooltip.cbc_enhanced_shells.target_designator.target", target.getX(), target.getY(), target.getZ()));
    }
}
