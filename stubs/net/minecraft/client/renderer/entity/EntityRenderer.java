// Stand-in for Minecraft's EntityRenderer: draws one kind of entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    /** The game would draw the name tag here; the host has none to draw. */
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                       int packedLight) {}

    public abstract ResourceLocation getTextureLocation(T entity);
}
