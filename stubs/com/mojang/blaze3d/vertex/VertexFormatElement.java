// Stand-in for Minecraft's VertexFormatElement: one kind of data a vertex carries.
package com.mojang.blaze3d.vertex;

public enum VertexFormatElement { POSITION, COLOR, UV0 }
