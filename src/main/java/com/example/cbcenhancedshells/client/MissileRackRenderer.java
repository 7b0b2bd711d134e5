package com.example.cbcenhancedshells.client;

import com.example.cbcenhancedshells.rack.MissileRackBlockEntity;
import com.example.cbcenhancedshells.rack.MissileRackHeadBlock;
import com.example.cbcenhancedshells.rack.RackGeometry;
import com.example.cbcenhancedshells.rack.SmallMissileItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Draws each rack slot's missile item sitting in its tube, pointed along the rack's facing. */
public class MissileRackRenderer implements BlockEntityRenderer<MissileRackBlockEntity> {
    public MissileRackRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(MissileRackBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Skips states that lack FACING, so getValue below never throws.
        if (!be.getBlockState().hasProperty(MissileRackHeadBlock.FACING)) return;
        Direction facing = be.getBlockState().getValue(MissileRackHeadBlock.FACING);
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // The item model's nose points along -Z; this turns -Z onto the facing vector and +Y onto
        // the face's up (RackGeometry.faceBasis), after moving the origin to the block centre so
        // the turn pivots there.
        Vec3 up = RackGeometry.faceBasis(facing)[1];
        pose.mulPose(new Quaternionf().lookAlong(facing.getStepX(), facing.getStepY(), facing.getStepZ(), (float) up.x, (float) up.y, (float) up.z).conjugate());
        // Sixteen slots are read; the inventory must hold at least that many.
        for (int slot = 0; slot < RackGeometry.SLOTS; slot++) {
            ItemStack stack = be.inventory().getStackInSlot(slot);
            if (stack.isEmpty() || !(stack.getItem() instanceof SmallMissileItem item)) continue;
            boolean heavy = item.family().tubes() > 1;
            float[] c = RackGeometry.centerPx(slot, heavy);
            // A heavy missile sits 3 px back inside its tube while a light one sits 0.1 px
            // forward, then both move by the family's nose-tip offset so the tip lines up with the
            // rack face.
            float offsetPx = (heavy ? -3.0f : 0.1f)
                    + item.family().noseTipPx();
            pose.pushPose();
            // Converts pixel coordinates to block units around the centre: a slot centre at 12 px
            // becomes (12 - 8) / 16 = 0.25; Z starts from the front face at -0.5. With -Z out and
            // +Y up, +X is the face's left, so the column offset is negated to match tubeMouth.
            pose.translate((8f - c[0]) / 16f, (c[1] - 8f) / 16f, -0.5f + offsetPx / 16f);
            // The seed mixes block position and slot so each tube's model gets its own random
            // variant.
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, net.minecraft.world.item.ItemDisplayContext.NONE, light, overlay, pose, buffers, be.getLevel(), (int) be.getBlockPos().asLong() + slot);
            pose.popPose();
        }
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(MissileRackBlockEntity be) {
        // Grown by one block each way so missiles that stick out of the block are not culled.
        return new AABB(be.getBlockPos()).inflate(1.0);
    }
}
