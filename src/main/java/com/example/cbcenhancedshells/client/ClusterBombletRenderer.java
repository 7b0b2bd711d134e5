/*
 * Draws a cluster bomblet entity as the bomblet item model, centred in its hitbox and tumbling on
 * all three axes at rates varied by entity id, with no shadow.
 */
package com.example.cbcenhancedshells.client;

import com.example.cbcenhancedshells.CBCESItems;
import com.example.cbcenhancedshells.rack.ClusterBombletEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public class ClusterBombletRenderer extends EntityRenderer<ClusterBombletEntity> {
    /**
     * Created on the first render rather than in the constructor, then reused for every bomblet
     * this renderer draws.
     */
    private ItemStack stack = ItemStack.EMPTY;

    public ClusterBombletRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(ClusterBombletEntity entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) {
            stack = new ItemStack(CBCESItems.CLUSTER_BOMBLET.get());
        }
        float t = entity.tickCount + partial;
        int id = entity.getId();
        pose.pushPose();
        pose.translate(0.0f, entity.getBbHeight() * 0.5f, 0.0f);
        // Each angle is age in ticks times a rate chosen from the id, so bomblets tumble out of
        // step: id 7 spins X at 0.21 + 2 * 0.03 = 0.27 rad per tick, Z at 0.17 + 1 * 0.04 = 0.21,
        // and Y at 0.13 with 7 added as a phase.
        pose.mulPose(new Quaternionf().rotationXYZ(
                t * (0.21f + (id % 5) * 0.03f),
                t * 0.13f + id,
                t * (0.17f + (id % 3) * 0.04f)));
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, net.minecraft.world.item.ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, pose, buffers, entity.level(), id);
        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ClusterBombletEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
