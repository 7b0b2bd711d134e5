// Stand-in for Minecraft's GuiGraphics: draws the HUD in scaled GUI coordinates; records each fill.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    /** A filled rectangle, corners ordered, colour as ARGB. */
    public record Fill(int minX, int minY, int maxX, int maxY, int color) {}

    /** Every fill drawn, in order. */
    public final List<Fill> fills = new ArrayList<>();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }
}
