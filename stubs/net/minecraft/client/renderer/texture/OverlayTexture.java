// Stand-in for Minecraft's OverlayTexture: packed coordinates into the hurt/flash overlay.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    private OverlayTexture() {}

    /** u = 0, v = 10 packed as u | v << 16: no red hurt tint, no white flash. */
    public static final int NO_OVERLAY = 10 << 16;
}
