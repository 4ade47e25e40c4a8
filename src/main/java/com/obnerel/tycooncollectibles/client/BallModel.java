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
 * Builds and draws a ball as a UV sphere textured with its skin.
 *
 * <p>Meshes are cached per piece id; stacks without a ball piece share a fallback mesh with the
 * {@code plain} skin.</p>
 */
public final class BallModel {
    /** Longitude segments — higher yields a rounder sphere but a heavier mesh. */
    static final int LON = 48;
    /** Latitude segments — higher yields a rounder sphere but a heavier mesh. */
    static final int LAT = 24;

    /**
     * Reached only through the synchronized clear and mesh, which guard this unsynchronised map.
     */
    private static final Map<String, Mesh> CACHE = new HashMap<>();

    /** Drops cached meshes so they are rebuilt from the current piece data. */
    static synchronized void clear() {
        CACHE.clear();
    }

    private BallModel() {
    }

    record Mesh(Pieces.Ball ball, ResourceLocation texture, float[] pos, float[] nrm, float[] uv) {
    }

    /** The ball behind a stack, by piece id, falling back to the first configured ball. */
    static Pieces.Ball ball(ItemStack stack) {
        return mesh(stack).ball();
    }

    static synchronized Mesh mesh(ItemStack stack) {
        Pieces.Piece piece = CollectibleItem.piece(stack);
        if (piece == null || piece.ball() == null) {
            // Built once and reused until clear(). It takes the first configured ball's geometry
            // but always the plain skin.
            return CACHE.computeIfAbsent("", key -> build(fallback(), "plain"));
        }
        // Meshes stay cached by id, so changed piece data shows only after clear().
        return CACHE.computeIfAbsent(piece.id(), key -> build(piece.ball(), piece.id()));
    }

    /**
     * Rendering a stack without a ball piece throws when no configured piece has a ball.
     */
    private static Pieces.Ball fallback() {
        for (Pieces.Piece piece : Pieces.get().all()) {
            if (piece.ball() != null) return piece.ball();
        }
        throw new IllegalStateException("no ball in pieces.json");
    }

    /** The plaque texture for the case front, by piece id or {@code plain}. */
    static ResourceLocation plaque(ItemStack stack) {
        Pieces.Piece piece = CollectibleItem.piece(stack);
        // Falls back to plain under the same condition as mesh, so the plaque matches the skin.
        String id = piece != null && piece.ball() != null ? piece.id() : "plain";
        return ResourceLocation.fromNamespaceAndPath("tycooncollectibles",
                "textures/entity/ball/" + id + "_plaque.png");
    }

    private static Mesh build(Pieces.Ball ball, String id) {
        // One extra column: j = 0 and j = LON share a position but carry u = 0 and u = 1, so the
        // texture wraps without a seam. That is 25 × 49 = 1225 vertices.
        int stride = LON + 1;
        float r = (float) ball.radius();
        float[] pos = new float[(LAT + 1) * stride * 3];
        float[] nrm = new float[(LAT + 1) * stride * 3];
        float[] uv = new float[(LAT + 1) * stride * 2];
        for (int i = 0; i <= LAT; i++) {
            // Runs from +π/2 at i = 0 (top, v = 0) down to −π/2 at i = LAT.
            double lat = Math.PI / 2 - Math.PI * i / LAT;
            for (int j = 0; j <= LON; j++) {
                double lon = 2 * Math.PI * j / LON;
                // The unit normal doubles as the direction from the centre, so the position is the
                // normal times r.
                float nx = (float) (Math.cos(lat) * Math.cos(lon));
                float ny = (float) Math.sin(lat);
                float nz = (float) (Math.cos(lat) * Math.sin(lon));
                int k = (i * stride + j) * 3;
                pos[k] = nx * r;
                pos[k + 1] = ny * r;
                pos[k + 2] = nz * r;
                nrm[k] = nx;
                nrm[k + 1] = ny;
                nrm[k + 2] = nz;
                int t = (i * stride + j) * 2;
                uv[t] = j / (float) LON;
                uv[t + 1] = i / (float) LAT;
            }
        }
        return new Mesh(ball, Skins.texture("ball", id), pos, nrm, uv);
    }

    static void render(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        Mesh m = mesh(stack);
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(m.texture()));
        PoseStack.Pose pose = poseStack.last();
        int stride = LON + 1;
        // Draws LAT × LON = 1152 quads. Quads in the pole rows have two coincident corners. The
        // no-cull render type makes winding irrelevant.
        for (int i = 0; i < LAT; i++) {
            for (int j = 0; j < LON; j++) {
                vertex(vc, pose, m.pos(), m.nrm(), m.uv(), i * stride + j, light, overlay);
                vertex(vc, pose, m.pos(), m.nrm(), m.uv(), (i + 1) * stride + j, light, overlay);
                vertex(vc, pose, m.pos(), m.nrm(), m.uv(), (i + 1) * stride + j + 1, light, overlay);
                vertex(vc, pose, m.pos(), m.nrm(), m.uv(), i * stride + j + 1, light, overlay);
            }
        }
    }

    /** One vertex of a mesh, the ball's or the bat's. */
    static void vertex(VertexConsumer vc, PoseStack.Pose pose, float[] pos, float[] nrm, float[] uv, int idx,
            int light, int overlay) {
        // idx indexes a vertex; positions and normals take three floats each, UVs two.
        int k = idx * 3, t = idx * 2;
        vc.addVertex(pose, pos[k], pos[k + 1], pos[k + 2])
                .setColor(255, 255, 255, 255)
                .setUv(uv[t], uv[t + 1])
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, nrm[k], nrm[k + 1], nrm[k + 2]);
    }
}
