package com.obnerel.tycooncollectibles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Builds and draws a bat as a solid of revolution turned from its profile, textured with its skin.
 *
 * <p>The bat runs along +X, knob at {@code -length}, barrel end at the origin. Meshes are cached per
 * piece id and level of detail; stacks without a bat piece share a fallback mesh with the
 * {@code plain} skin.</p>
 */
public final class BatModel {
    /** Segments around the bat at full detail (lod 1) and coarse (lod 2 and up). */
    static final int SEG_FULL = 24;
    static final int SEG_COARSE = 8;
    /** At coarse detail only every fourth profile point is kept. */
    static final int STEP_COARSE = 4;

    private static final Map<String, Mesh> CACHE = new HashMap<>();

    private BatModel() {
    }

    /** A turned mesh: {@code rows} profile rings of {@code seg + 1} vertices each. */
    record Mesh(ResourceLocation texture, int rows, int seg, float[] pos, float[] nrm, float[] uv) {
    }

    /** Drops cached meshes so they are rebuilt from the current piece data. */
    static synchronized void clear() {
        CACHE.clear();
    }

    /** The bat behind a stack, falling back to the first configured bat. */
    private static Pieces.Shape shape(ItemStack stack) {
        Pieces.Piece piece = CollectibleItem.piece(stack);
        if (piece != null && piece.shape() != null) return piece.shape();
        for (Pieces.Piece p : Pieces.get().all()) {
            if (p.shape() != null) return p.shape();
        }
        throw new IllegalStateException("no bat in pieces.json");
    }

    /** Length of the stack's bat, in blocks. */
    static float length(ItemStack stack) {
        return (float) shape(stack).length();
    }

    private static synchronized Mesh mesh(ItemStack stack, int lod) {
        Pieces.Piece piece = CollectibleItem.piece(stack);
        String id = piece != null && piece.shape() != null ? piece.id() : "plain";
        boolean full = lod <= 1;
        return CACHE.computeIfAbsent(id + (full ? "#1" : "#2"), key -> {
            Pieces.Shape s = shape(stack);
            int step = full ? 1 : STEP_COARSE;
            int n = (s.x().length - 1 + step - 1) / step + 1;
            float[] x = new float[n];
            float[] r = new float[n];
            for (int i = 0; i < n; i++) {
                int k = Math.min(i * step, s.x().length - 1); // always keep the last point
                x[i] = s.x()[k] - (float) s.length();
                r[i] = s.r()[k];
            }
            return lathe(x, r, full ? SEG_FULL : SEG_COARSE, Skins.texture("bat", id));
        });
    }

    /**
     * Turns the profile (axial {@code x}, radius {@code r}) about the X axis. U runs around the body,
     * V along the profile by arc length.
     */
    static Mesh lathe(float[] x, float[] r, int seg, ResourceLocation texture) {
        int rows = x.length, stride = seg + 1;
        float[] pos = new float[rows * stride * 3];
        float[] nrm = new float[rows * stride * 3];
        float[] uv = new float[rows * stride * 2];
        float[] arc = new float[rows];
        for (int i = 1; i < rows; i++) {
            arc[i] = arc[i - 1] + (float) Math.hypot(x[i] - x[i - 1], r[i] - r[i - 1]);
        }
        for (int i = 0; i < rows; i++) {
            // Profile normal (axial, radial): across the chord between the neighbours; along the axis at a closed end.
            float na, nr;
            if (r[i] == 0 && (i == 0 || i == rows - 1)) {
                na = i == 0 ? -1 : 1;
                nr = 0;
            } else {
                int a = Math.max(0, i - 1), b = Math.min(rows - 1, i + 1);
                na = -(r[b] - r[a]);
                nr = x[b] - x[a];
                float len = (float) Math.hypot(na, nr);
                if (len < 1e-9F) {
                    na = 0;
                    nr = len = 1;
                }
                na /= len;
                nr /= len;
            }
            for (int j = 0; j <= seg; j++) {
                double t = 2 * Math.PI * j / seg;
                float c = (float) Math.cos(t), s = (float) Math.sin(t);
                int k = (i * stride + j) * 3;
                pos[k] = x[i];
                pos[k + 1] = r[i] * c;
                pos[k + 2] = r[i] * s;
                nrm[k] = na;
                nrm[k + 1] = nr * c;
                nrm[k + 2] = nr * s;
                int q = (i * stride + j) * 2;
                uv[q] = j / (float) seg;
                uv[q + 1] = arc[rows - 1] > 0 ? arc[i] / arc[rows - 1] : 0;
            }
        }
        return new Mesh(texture, rows, seg, pos, nrm, uv);
    }

    /** Draws the stack's bat; {@code lod} 1 is full detail, 2 coarser. */
    static void render(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay, int lod) {
        draw(mesh(stack, lod), poseStack, buffer, light, overlay);
    }

    /** Emits a mesh as quads between neighbouring profile rings. */
    static void draw(Mesh m, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(m.texture()));
        PoseStack.Pose pose = poseStack.last();
        int stride = m.seg() + 1;
        for (int i = 0; i < m.rows() - 1; i++) {
            for (int j = 0; j < m.seg(); j++) {
                BallModel.vertex(vc, pose, m.pos(), m.nrm(), m.uv(), i * stride + j, light, overlay);
                BallModel.vertex(vc, pose, m.pos(), m.nrm(), m.uv(), i * stride + j + 1, light, overlay);
                BallModel.vertex(vc, pose, m.pos(), m.nrm(), m.uv(), (i + 1) * stride + j + 1, light, overlay);
                BallModel.vertex(vc, pose, m.pos(), m.nrm(), m.uv(), (i + 1) * stride + j, light, overlay);
            }
        }
    }
}
