// Stand-in for Minecraft's RenderTarget: a framebuffer of a given size; counts how often it was
// bound for drawing.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Makes this the target drawing goes to; the host draws on no GPU target. */
    public void bindWrite(boolean setViewport) {}
}
