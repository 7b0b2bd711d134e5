// Stand-in for Minecraft's ItemRenderer: records each item model it is asked to draw, with the
// transform and light it was drawn at.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

public class ItemRenderer {
    /** One item draw: copies of the stack and of the pose matrix at the time of the call. */
    public record Draw(ItemStack stack, ItemDisplayContext context, int light, int overlay, Matrix4f pose,
                       @Nullable Level level, int seed) {}

    /** Every item drawn, in order; tests read and clear it. */
    public final List<Draw> draws = new ArrayList<>();

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffers, @Nullable Level level, int seed) {
        // An empty stack has no model to draw.
        if (stack.isEmpty()) return;
        draws.add(new Draw(stack.copy(), context, light, overlay, new Matrix4f(pose.last().pose()), level, seed));
    }
}
