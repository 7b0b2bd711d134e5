// Stand-in for Minecraft's VertexFormat: the elements every vertex of a buffer must carry.
package com.mojang.blaze3d.vertex;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class VertexFormat {
    private final Set<VertexFormatElement> elements;

    public VertexFormat(VertexFormatElement... elements) {
        // Element order and offsets are dropped here, unlike the game's ordered vertex layout.
        this.elements = EnumSet.copyOf(List.of(elements));
    }

    public boolean contains(VertexFormatElement element) {
        return elements.contains(element);
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements;
    }

    /** How consecutive vertices are joined into primitives. */
    public enum Mode { QUADS, TRIANGLES, LINES }
}
