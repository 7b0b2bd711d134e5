// Stand-in for Minecraft's MultiBufferSource: hands out one vertex buffer per render type. Its
// BufferSource counts the vertices each frame flushes instead of uploading them to a GPU.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormatElement;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * Batches vertices per render type until endBatch flushes them. Types registered as fixed keep
     * a buffer each; all others share one, so asking for another such type flushes the last one.
     * A frame runs from the first getBuffer after endBatch() to the next endBatch(); its counts stay
     * readable until the next frame starts.
     */
    class BufferSource implements MultiBufferSource {
        /** Host: the types with a buffer of their own. */
        public final Set<RenderType> fixed = new HashSet<>();
        private final Map<RenderType, Batch> started = new LinkedHashMap<>();
        private RenderType lastShared;
        private final Map<RenderType, Integer> frame = new HashMap<>();
        private boolean frameEnded;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (frameEnded) {
                frame.clear();
                frameEnded = false;
            }
            if (!fixed.contains(type)) {
                if (lastShared != null && lastShared != type) endBatch(lastShared);
                lastShared = type;
            }
            return started.computeIfAbsent(type, Batch::new);
        }

        /** Flushes the vertices of one type; a consumer handed out for it before is closed. */
        public void endBatch(RenderType type) {
            Batch batch = started.remove(type);
            if (batch == null) return;
            int n = batch.close();
            if (n > 0) frame.merge(type, n, Integer::sum);
        }

        /** Flushes every type still open and ends the frame. */
        public void endBatch() {
            // A frame that asked for no buffer at all drew nothing.
            if (frameEnded) frame.clear();
            for (RenderType type : List.copyOf(started.keySet())) endBatch(type);
            frameEnded = true;
        }

        /** Vertices of this type flushed in the current (or just ended) frame. */
        public int frameVertices(RenderType type) {
            return frame.getOrDefault(type, 0);
        }

        /**
         * Counts the vertices of one type. Like the game's buffer builder, it refuses a vertex that
         * lacks an element its format needs, and writes once flushed.
         */
        private static final class Batch implements VertexConsumer {
            private final RenderType type;
            private int vertices;
            private boolean open = true;
            private boolean building, hasColor, hasUv;

            Batch(RenderType type) {
                this.type = type;
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                if (!open) throw new IllegalStateException("Not building! " + type + " was already flushed");
                finishVertex();
                building = true;
                hasColor = hasUv = false;
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                requireVertex();
                hasColor = true;
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                requireVertex();
                hasUv = true;
                return this;
            }

            int close() {
                finishVertex();
                open = false;
                return vertices;
            }

            private void requireVertex() {
                if (!open || !building) throw new IllegalStateException("No vertex is being built for " + type);
            }

            private void finishVertex() {
                if (!building) return;
                if (type.format().contains(VertexFormatElement.COLOR) && !hasColor
                        || type.format().contains(VertexFormatElement.UV0) && !hasUv)
                    throw new IllegalStateException("Missing elements in a vertex of " + type);
                vertices++;
                building = false;
            }
        }
    }
}
