// Stand-in for Minecraft's MultiBufferSource: hands out one vertex buffer per render type. Its
// BufferSource records the vertices instead of uploading them to a GPU.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * Batches vertices per render type until endBatch flushes them. A frame runs from the first
     * getBuffer after endBatch() to the next endBatch(); what it flushed stays readable until the
     * next frame starts.
     */
    class BufferSource implements MultiBufferSource {
        /** One flushed vertex: its transformed position, ARGB colour and texture coordinates. */
        public record Vertex(float x, float y, float z, int color, float u, float v) {}

        private final Map<RenderType, Batch> started = new LinkedHashMap<>();
        private final Map<RenderType, Integer> total = new HashMap<>();
        private final Map<RenderType, Integer> frame = new HashMap<>();
        private final Map<RenderType, List<Vertex>> lastBatch = new HashMap<>();
        private final Set<RenderType> drawnTypes = new LinkedHashSet<>();
        private boolean frameEnded;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (frameEnded) {
                frame.clear();
                frameEnded = false;
            }
            return started.computeIfAbsent(type, Batch::new);
        }

        /** Flushes the vertices of one type; a consumer handed out for it before is closed. */
        public void endBatch(RenderType type) {
            Batch batch = started.remove(type);
            if (batch == null) return;
            List<Vertex> vertices = batch.close();
            if (vertices.isEmpty()) return;
            total.merge(type, vertices.size(), Integer::sum);
            frame.merge(type, vertices.size(), Integer::sum);
            lastBatch.put(type, vertices);
            drawnTypes.add(type);
        }

        /** Flushes every type still open and ends the frame. */
        public void endBatch() {
            // A frame that asked for no buffer at all drew nothing.
            if (frameEnded) frame.clear();
            for (RenderType type : List.copyOf(started.keySet())) endBatch(type);
            frameEnded = true;
        }

        /** Vertices of this type flushed so far, over all frames. */
        public int drawnVertices(RenderType type) {
            return total.getOrDefault(type, 0);
        }

        /** Vertices of this type flushed in the current (or just ended) frame. */
        public int frameVertices(RenderType type) {
            return frame.getOrDefault(type, 0);
        }

        /** The vertices of the last flush of this type; empty when it was never drawn. */
        public List<Vertex> lastBatch(RenderType type) {
            return lastBatch.getOrDefault(type, List.of());
        }

        /** The types that have had vertices flushed, in the order they were first drawn. */
        public Set<RenderType> drawnTypes() {
            return Collections.unmodifiableSet(drawnTypes);
        }

        /**
         * Collects the vertices of one type. Like the game's buffer builder, it refuses a vertex
         * that lacks an element its format needs, ignores elements the format does not carry, and
         * refuses writes once flushed.
         */
        private static final class Batch implements VertexConsumer {
            private final RenderType type;
            private final List<Vertex> vertices = new ArrayList<>();
            private boolean open = true;
            // The vertex being built: its position comes first, colour and uv after it.
            private boolean building;
            private float x, y, z, u, v;
            private int color;
            private boolean hasColor, hasUv;

            Batch(RenderType type) {
                this.type = type;
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                if (!open) throw new IllegalStateException("Not building! " + type + " was already flushed");
                finishVertex();
                this.x = x;
                this.y = y;
                this.z = z;
                color = 0;
                u = v = 0f;
                hasColor = hasUv = false;
                building = true;
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                requireVertex();
                color = argb;
                hasColor = true;
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                requireVertex();
                this.u = u;
                this.v = v;
                hasUv = true;
                return this;
            }

            List<Vertex> close() {
                finishVertex();
                open = false;
                return vertices;
            }

            private void requireVertex() {
                if (!open || !building) throw new IllegalStateException("No vertex is being built for " + type);
            }

            private void finishVertex() {
                if (!building) return;
                VertexFormat format = type.format();
                List<VertexFormatElement> missing = new ArrayList<>();
                if (format.contains(VertexFormatElement.COLOR) && !hasColor) missing.add(VertexFormatElement.COLOR);
                if (format.contains(VertexFormatElement.UV0) && !hasUv) missing.add(VertexFormatElement.UV0);
                if (!missing.isEmpty()) throw new IllegalStateException("Missing elements in vertex of " + type + ": " + missing);
                vertices.add(new Vertex(x, y, z,
                        format.contains(VertexFormatElement.COLOR) ? color : 0,
                        format.contains(VertexFormatElement.UV0) ? u : 0f,
                        format.contains(VertexFormatElement.UV0) ? v : 0f));
                building = false;
            }
        }
    }
}
