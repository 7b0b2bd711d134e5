package com.example.cbcenhancedshells.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Draws an entity as the item models of a row of blocks, one block apart from foot to nose along
 * its flight: a shell projectile as its shell block, a rocket as the blocks of its stack.
 */
public class BlockStackRenderer<T extends Entity> extends EntityRenderer<T> {
    private final Function<T, List<BlockState>> blocks;

    public BlockStackRenderer(EntityRendererProvider.Context ctx, Function<T, List<BlockState>> blocks) {
        super(ctx);
        this.blocks = blocks;
    }

    @Override
    public void render(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        List<BlockState> stack = blocks.apply(entity);
        Vec3 v = entity.getDeltaMovement();
        pose.pushPose();
        // Lifting to the middle of the bounding box makes the rotation pivot on the entity's
        // centre.
        pose.translate(0.0f, entity.getBbHeight() * 0.5f, 0.0f);
        // Block models stand along +Y: at rest the row stays upright, in flight +Y follows the motion.
        if (v.lengthSqr() > 1.0E-6) {
            // Under this speed the direction is too uncertain to follow, so the last pose is
            // dropped and the row stands upright.
            pose.mulPose(new Quaternionf().rotationTo(0, 1, 0, (float) v.x, (float) v.y, (float) v.z));
        }
        // The row is centred on the entity.
        pose.translate(0.0f, -(stack.size() - 1) * 0.5f, 0.0f);
        for (int i = 0; i < stack.size(); i++) {
            Minecraft.getInstance().getItemRenderer().renderStatic(new ItemStack(stack.get(i).getBlock()),
                    ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, pose, buffers, entity.level(), entity.getId() + i);
            pose.translate(0.0f, 1.0f, 0.0f);
        }
        pose.popPose();
        // super runs after popPose, so whatever it draws does not take the flight rotation.
        super.render(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // Item models draw from the block atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
