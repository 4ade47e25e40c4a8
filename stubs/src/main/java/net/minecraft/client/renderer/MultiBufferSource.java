// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per RenderType; BufferSource records them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Keeps every vertex written, per RenderType (and so per texture), in order. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> recorded = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Each call makes a new recorder on the type's one list; unlike vanilla, nothing is
            // ever drawn.
            return new Recorder(recorded.computeIfAbsent(type, t -> new ArrayList<>()));
        }

        public Map<RenderType, List<Vertex>> recorded() {
            return recorded;
        }

        /** The vertices written with {@code type}, none if it was never asked for. */
        public List<Vertex> vertices(RenderType type) {
            return recorded.getOrDefault(type, List.of());
        }
    }

    /** One recorded vertex: position after the pose, uv, normal. */
    final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;

        @Override
        public String toString() {
            return "(" + x + ", " + y + ", " + z + ") uv " + u + "," + v + " n " + nx + "," + ny + "," + nz;
        }
    }

    /** Appends vertices; the setters fill in the latest one. */
    final class Recorder implements VertexConsumer {
        private final List<Vertex> out;
        private Vertex last;

        Recorder(List<Vertex> out) {
            this.out = out;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            last = new Vertex();
            last.x = x;
            last.y = y;
            last.z = z;
            out.add(last);
            return this;
        }

        /** Not recorded: nothing reads the colour. */
        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            last.u = u;
            last.v = v;
            return this;
        }

        /** Not recorded: nothing reads the overlay. */
        @Override
        public VertexConsumer setOverlay(int packedOverlay) {
            return this;
        }

        /** Not recorded: nothing reads the light. */
        @Override
        public VertexConsumer setLight(int packedLight) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            last.nx = x;
            last.ny = y;
            last.nz = z;
            return this;
        }
    }
}
