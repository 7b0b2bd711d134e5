// Stand-in for Minecraft's DefaultVertexFormat: the vertex formats the game ships.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    public static final VertexFormat POSITION_COLOR =
            new VertexFormat(VertexFormatElement.POSITION, VertexFormatElement.COLOR);
    public static final VertexFormat POSITION_TEX_COLOR =
            new VertexFormat(VertexFormatElement.POSITION, VertexFormatElement.UV0, VertexFormatElement.COLOR);
}
