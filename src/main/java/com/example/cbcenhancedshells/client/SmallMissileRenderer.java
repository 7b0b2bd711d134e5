/*
 * Draws a small missile entity as the item for its spec's family and tier, nose pointed along this
 * frame's interpolated yaw and pitch and spinning slowly about its long axis, with no shadow;
 * while the entity reports burning it is drawn at full brightness.
 */
package com.example.cbcenhancedshells.client;

import com.example.cbcenhancedshells.CBCESItems;
import com.example.cbcenhancedshells.rack.MissileSpec;
import com.example.cbcenhancedshells.rack.SmallMissileEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SmallMissileRenderer extends EntityRenderer<SmallMissileEntity> {
    public SmallMissileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.0F;
    }

    /**
     * Builds a fresh stack on every call, so each frame makes one new ItemStack per missile drawn.
     */
    public static ItemStack stackFor(MissileSpec spec) {
        return new ItemStack(CBCESItems.missile(spec.family(), spec.tier()));
    }

    @Override
    public void render(SmallMissileEntity entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        MissileSpec spec = entity.getSpec();
        // rotLerp interpolates yaw along the shorter turn across the wrap-around; pitch uses a
        // plain lerp.
        float yRot = Mth.rotLerp(partial, entity.yRotO, entity.getYRot()) * Mth.DEG_TO_RAD;
        float xRot = Mth.lerp(partial, entity.xRotO, entity.getXRot()) * Mth.DEG_TO_RAD;
        // Heading as a unit vector: yaw 90° with pitch 0 gives (1, 0, 0), and pitch 90° gives (0,
        // 1, 0).
        Vector3f dir = new Vector3f(
                Mth.sin(yRot) * Mth.cos(xRot),
                Mth.sin(xRot),
                Mth.cos(yRot) * Mth.cos(xRot));
        pose.pushPose();
        pose.translate(0.0f, entity.getBbHeight() * 0.5f, 0.0f);
        // Turns the model's nose, which lies along -Z, onto that heading about the hitbox centre.
        pose.mulPose(new Quaternionf().rotationTo(0, 0, -1, dir.x, dir.y, dir.z));
        // Gentle axial roll; heavy rolls slower.
        float roll = spec.family() == com.example.cbcenhancedshells.rack.MissileFamily.HEAVY ? 0.06f : 0.25f;
        // Applied after the heading turn, so this Z rotation spins the missile about its own long
        // axis.
        pose.mulPose(new Quaternionf().rotationZ((entity.tickCount + partial) * roll));
        Minecraft.getInstance().getItemRenderer().renderStatic(
                stackFor(spec), net.minecraft.world.item.ItemDisplayContext.NONE,
                entity.isBurning() ? 0xF000F0 : light, OverlayTexture.NO_OVERLAY,
                pose, buffers, entity.level(), entity.getId());
        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(SmallMissileEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
