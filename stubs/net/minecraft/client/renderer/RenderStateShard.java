// Stand-in for Minecraft's RenderStateShard: one named piece of render state (shader, texture,
// blending, culling, write mask) that render types are built from.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Shards here hold only a name and set no render state, unlike the game's, which run setup and
 * clear actions.
 */
public abstract class RenderStateShard {
    protected static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency");
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
    protected static final ShaderStateShard POSITION_TEX_COLOR_SHADER = new ShaderStateShard("position_tex_color");

    protected final String name;

    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String shaderName) {
            super(shaderName);
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        /**
         * Blur and mipmap are ignored here, unlike the game.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + "]");
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name);
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            super(cull ? "cull" : "no_cull");
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask[color=" + writeColor + ", depth=" + writeDepth + "]");
        }
    }
}
