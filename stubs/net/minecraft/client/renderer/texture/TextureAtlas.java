// Stand-in for Minecraft's TextureAtlas: only the location of the block atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class TextureAtlas {
    private TextureAtlas() {}

    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
}
