// Stand-in for Minecraft's TextureManager: passed to post chains; the host loads no textures.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
