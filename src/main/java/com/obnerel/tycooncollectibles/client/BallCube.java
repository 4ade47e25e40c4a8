package com.obnerel.tycooncollectibles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Display-case model for a round ball: an opaque base with a front plaque, a round rim on the
 * plinth, the ball resting on that rim, and a translucent glass box over it. The base uses
 * {@code tycooncollectibles:textures/entity/ball/case_base.png} and the glass {@code case.png},
 * both drawn from white geometry.
 */
public final class BallCube {

    /** Edge length of the case, in blocks. */
    public static final float EDGE = 0.09F;
    /** Plinth height, in blocks. */
    public static final float BASE = 0.012F;

    /** Rim outer radius, in blocks. */
    static final float RING_OUT = 0.0155F;
    /** Rim inner radius, in blocks. */
    static final float RING_IN = 0.0105F;
    /** Rim top height, in blocks. */
    static final float RING_TOP = 0.0135F;

    /**
     * Both case textures are shared by every ball and built once when the class loads.
     */
    private static final ResourceLocation GLASS = tex("case");
    private static final ResourceLocation BASE_TEX = tex("case_base");

    private BallCube() {
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "textures/entity/ball/" + name + ".png");
    }

    /** Ball centre height that just rests on the inner edge of the rim. */
    public static float centreHeight(float radius) {
        // The ball touches the rim's inner circle, so its centre sits sqrt(r² − RING_IN²) above
        // the rim top. For example, r = 0.02 gives 0.0135 + 0.0170 ≈ 0.0305. A radius below
        // RING_IN makes the root negative and the result NaN.
        return RING_TOP + (float) Math.sqrt(radius * radius - RING_IN * RING_IN);
    }

    /** Draws one cased ball into {@code poseStack}. */
    static void render(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        // Half the edge: 0.045 blocks.
        float h = EDGE / 2F;
        PoseStack.Pose pose = poseStack.last();

        // Base — an opaque body; its -Z face is the plaque below.
        VertexConsumer base = buffer.getBuffer(RenderType.entityCutoutNoCull(BASE_TEX));
        // Mid-height of the plinth. The side quads are centred here with a vertical half-span of
        // my, so they cover y = 0 to BASE.
        float my = BASE / 2F;
        quad(base, pose, light, overlay, 0, my, h, h, 0, 0, 0, my, 0); // +Z
        quad(base, pose, light, overlay, h, my, 0, 0, 0, -h, 0, my, 0); // +X
        quad(base, pose, light, overlay, -h, my, 0, 0, 0, h, 0, my, 0); // -X
        // The normal is u × v, so the sign of v picks the face. Here v points to −Z and the normal
        // is +Y; the bottom quad's +Z gives −Y.
        quad(base, pose, light, overlay, 0, BASE, 0, h, 0, 0, 0, 0, -h); // top
        quad(base, pose, light, overlay, 0, 0, 0, h, 0, 0, 0, 0, h); // bottom

        // Round rim (cylinder wall + flat top) on the plinth, which the ball rests in.
        int n = 20;
        // 20 segments of 18° each. The wall normal passed below is the unnormalised sum of both
        // edge directions, which points out along the segment's bisector.
        for (int i = 0; i < n; i++) {
            double a0 = 2 * Math.PI * i / n;
            double a1 = 2 * Math.PI * (i + 1) / n;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // Outer wall.
            ringQuad(base, pose, light, overlay,
                    RING_OUT * c0, BASE, RING_OUT * s0,
                    RING_OUT * c1, BASE, RING_OUT * s1,
                    RING_OUT * c1, RING_TOP, RING_OUT * s1,
                    RING_OUT * c0, RING_TOP, RING_OUT * s0,
                    c0 + c1, 0, s0 + s1);
            // Flat top annulus.
            ringQuad(base, pose, light, overlay,
                    RING_OUT * c0, RING_TOP, RING_OUT * s0,
                    RING_OUT * c1, RING_TOP, RING_OUT * s1,
                    RING_IN * c1, RING_TOP, RING_IN * s1,
                    RING_IN * c0, RING_TOP, RING_IN * s0,
                    0, 1, 0);
        }

        // Front plaque on the -Z face of the base.
        VertexConsumer plaque = buffer.getBuffer(RenderType.entityCutoutNoCull(BallModel.plaque(stack)));
        // With u pointing to −X, the normal faces −Z and texture u runs from +X to −X, so the
        // plaque reads unmirrored from the front.
        quad(plaque, pose, light, overlay, 0, my, -h, -h, 0, 0, 0, my, 0); // -Z

        // The ball on the plinth.
        poseStack.pushPose();
        // Must be at least RING_IN, or centreHeight returns NaN.
        float r = (float) BallModel.ball(stack).radius();
        // Centre the ball over the plinth and raise it to rest on the rim.
        poseStack.translate(0, centreHeight(r), 0);
        BallModel.render(stack, poseStack, buffer, light, overlay);
        // The glass below uses pose, taken before the push, so the ball's lift does not reach it.
        poseStack.popPose();

        // Glass box from the plinth to the top.
        VertexConsumer glass = buffer.getBuffer(RenderType.entityTranslucent(GLASS));
        // Half the glass height: (0.09 − 0.012) / 2 = 0.039. The glass spans the plinth top
        // (0.012) to EDGE, centred at 0.051, and has no bottom face.
        float gh = (EDGE - BASE) / 2F;
        float gy = BASE + gh;
        quad(glass, pose, light, overlay, 0, gy, -h, -h, 0, 0, 0, gh, 0); // -Z
        quad(glass, pose, light, overlay, 0, gy, h, h, 0, 0, 0, gh, 0); // +Z
        quad(glass, pose, light, overlay, h, gy, 0, 0, 0, -h, 0, gh, 0); // +X
        quad(glass, pose, light, overlay, -h, gy, 0, 0, 0, h, 0, gh, 0); // -X
        quad(glass, pose, light, overlay, 0, EDGE, 0, h, 0, 0, 0, 0, -h); // top
    }

    /** Emits a quad centred at (cx,cy,cz) spanned by half-vectors {@code u} and {@code v}. */
    static void quad(VertexConsumer vc, PoseStack.Pose pose, int light, int overlay,
                     float cx, float cy, float cz, float ux, float uy, float uz, float vx, float vy, float vz) {
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        // u and v must be non-zero and not parallel, or len is 0 and the normal becomes NaN.
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        nx /= len;
        ny /= len;
        nz /= len;
        // Corners go −u+v, +u+v, +u−v, −u−v, so texture row v = 0 lies on the +v edge.
        vertex(vc, pose, light, overlay, cx - ux + vx, cy - uy + vy, cz - uz + vz, 0, 0, nx, ny, nz);
        vertex(vc, pose, light, overlay, cx + ux + vx, cy + uy + vy, cz + uz + vz, 1, 0, nx, ny, nz);
        vertex(vc, pose, light, overlay, cx + ux - vx, cy + uy - vy, cz + uz - vz, 1, 1, nx, ny, nz);
        vertex(vc, pose, light, overlay, cx - ux - vx, cy - uy - vy, cz - uz - vz, 0, 1, nx, ny, nz);
    }

    /** Emits a planar quad from four explicit corners, lit with a flat {@code (nx,ny,nz)} normal. */
    static void ringQuad(VertexConsumer vc, PoseStack.Pose pose, int light, int overlay,
                         float x0, float y0, float z0, float x1, float y1, float z1,
                         float x2, float y2, float z2, float x3, float y3, float z3,
                         float nx, float ny, float nz) {
        // The floor keeps a zero normal at zero instead of dividing by zero.
        float len = Math.max(1e-6F, (float) Math.sqrt(nx * nx + ny * ny + nz * nz));
        nx /= len;
        ny /= len;
        nz /= len;
        // Corners must be passed in order around the quad; UVs follow that order from (0,0) to
        // (0,1).
        vertex(vc, pose, light, overlay, x0, y0, z0, 0, 0, nx, ny, nz);
        vertex(vc, pose, light, overlay, x1, y1, z1, 1, 0, nx, ny, nz);
        vertex(vc, pose, light, overlay, x2, y2, z2, 1, 1, nx, ny, nz);
        vertex(vc, pose, light, overlay, x3, y3, z3, 0, 1, nx, ny, nz);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, int light, int overlay,
                               float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        vc.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
