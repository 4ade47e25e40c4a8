package com.obnerel.tycooncollectibles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.obnerel.tycooncollectibles.block.CaseLayout;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Display case for a basketball: a square base with a front plaque, a round rim the ball rests in,
 * the ball tilted slightly, and a translucent glass box. Sizes are given in centimetres and converted
 * with {@link #m(double)}.
 */
public final class BasketballCase {
    private static final ResourceLocation GLASS = tex("case");
    private static final ResourceLocation BASE_TEX = tex("case_base");

    private BasketballCase() {
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "textures/entity/ball/" + name + ".png");
    }

    /** Converts centimetres to blocks. */
    private static float m(double cm) {
        return (float) (cm / 100.0);
    }

    /** Draws the case, and the ball in it unless {@code ball} is empty. */
    static void render(ItemStack ball, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        PoseStack.Pose pose = poseStack.last();
        float h = m(CaseLayout.CASE_CM) / 2F;         // half of the 32 cm square base
        float y0 = m(CaseLayout.PLINTH_H_CM);         // bottom of the base
        float baseTop = y0 + m(CaseLayout.BASE_H_CM); // 2 cm of plinth
        // Mid-height of the base, which spans y0 to baseTop; bh is its half-height.
        float my = (y0 + baseTop) / 2F;
        float bh = m(CaseLayout.BASE_H_CM) / 2F;

        // Front plaque, just in front of the case.
        VertexConsumer plaque = buffer.getBuffer(RenderType.entityCutoutNoCull(BasketballModel.plaque(ball)));
        // The extra 0.002 blocks moves the plaque off the z = −BODY/2 plane rather than sharing
        // it.
        float pz = -(m(CaseLayout.BODY_CM) / 2F + 0.002F);
        // A negative u faces the quad to −Z and keeps the image unmirrored from the front, as in
        // BallCube.
        BallCube.quad(plaque, pose, light, overlay, 0, m(CaseLayout.PLAQUE_Y_CM), pz, -m(CaseLayout.PLAQUE_W_CM) / 2F, 0, 0, 0, m(CaseLayout.PLAQUE_H_CM) / 2F, 0); // -Z

        VertexConsumer base = buffer.getBuffer(RenderType.entityCutoutNoCull(BASE_TEX));
        // Unlike BallCube, the base draws its own −Z face, since the plaque is a separate smaller
        // quad. It has no bottom face.
        BallCube.quad(base, pose, light, overlay, 0, my, -h, -h, 0, 0, 0, bh, 0); // -Z
        BallCube.quad(base, pose, light, overlay, 0, my, h, h, 0, 0, 0, bh, 0); // +Z
        BallCube.quad(base, pose, light, overlay, h, my, 0, 0, 0, -h, 0, bh, 0); // +X
        BallCube.quad(base, pose, light, overlay, -h, my, 0, 0, 0, h, 0, bh, 0); // -X
        BallCube.quad(base, pose, light, overlay, 0, baseTop, 0, h, 0, 0, 0, 0, -h); // top

        // Round rim the ball rests in.
        float out = m(CaseLayout.RING_OUT_CM), in = m(CaseLayout.RING_IN_CM);
        float ringTop = baseTop + m(CaseLayout.RING_H_CM);
        // 24 segments of 15°. The wall normal is the unnormalised bisector, which ringQuad scales
        // to unit length.
        int n = 24;
        for (int i = 0; i < n; i++) {
            double a0 = 2 * Math.PI * i / n, a1 = 2 * Math.PI * (i + 1) / n;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            BallCube.ringQuad(base, pose, light, overlay,
                    out * c0, baseTop, out * s0, out * c1, baseTop, out * s1,
                    out * c1, ringTop, out * s1, out * c0, ringTop, out * s0, c0 + c1, 0, s0 + s1);
            BallCube.ringQuad(base, pose, light, overlay,
                    out * c0, ringTop, out * s0, out * c1, ringTop, out * s1,
                    in * c1, ringTop, in * s1, in * c0, ringTop, in * s0, 0, 1, 0);
        }

        // The ball itself, tilted back slightly.
        if (!ball.isEmpty()) {
            poseStack.pushPose();
            poseStack.translate(0.0, CaseLayout.centreHeight(BasketballModel.radius(ball)), 0.0);
            // Applied after the lift, so the tilt pivots about the ball's centre, not the case
            // floor.
            poseStack.mulPose(Axis.XP.rotationDegrees((float) -CaseLayout.TILT_DEG));
            BasketballModel.render(ball, poseStack, buffer, light, overlay);
            poseStack.popPose();
        }

        VertexConsumer glass = buffer.getBuffer(RenderType.entityTranslucent(GLASS));
        // Measured from y0, so the glass height is CASE_CM minus BASE_H_CM.
        float top = y0 + m(CaseLayout.CASE_CM);
        float gh = (top - baseTop) / 2F;
        float gy = baseTop + gh;
        BallCube.quad(glass, pose, light, overlay, 0, gy, -h, -h, 0, 0, 0, gh, 0);
        BallCube.quad(glass, pose, light, overlay, 0, gy, h, h, 0, 0, 0, gh, 0);
        BallCube.quad(glass, pose, light, overlay, h, gy, 0, 0, 0, -h, 0, gh, 0);
        BallCube.quad(glass, pose, light, overlay, -h, gy, 0, 0, 0, h, 0, gh, 0);
        BallCube.quad(glass, pose, light, overlay, 0, top, 0, h, 0, 0, 0, 0, -h); // top
    }
}
