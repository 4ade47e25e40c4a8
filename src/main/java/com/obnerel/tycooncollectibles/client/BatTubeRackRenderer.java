/*
 * Draws the tube rack block entity each frame. The tube and plate geometry is built once into flat
 * float arrays of 8 floats per vertex (position, UV, normal) and cached in static fields. Every
 * frame those arrays are streamed into the vertex consumers under a rotation that matches the
 * block's FACING. Each non-empty slot then has its bat drawn through BatModel, with a detail level
 * chosen from the camera distance. The helpers ring, wall and v append vertices through a shared
 * one-element cursor array.
 */
package com.obnerel.tycooncollectibles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.obnerel.tycooncollectibles.block.BatTubeRackBlockEntity;
import com.obnerel.tycooncollectibles.block.TubeLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;

/**
 * The tube rack: a baked tube mesh for every slot, two wooden plates holding
 * the tubes, and the stored bat drawn inside each occupied tube.
 */
public class BatTubeRackRenderer implements BlockEntityRenderer<BatTubeRackBlockEntity> {
    /**
     * Texture for the baked tube mesh; the plates use the vanilla oak planks texture instead.
     */
    static final ResourceLocation TUBE =
            ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "textures/block/bat_tube.png");
    static final ResourceLocation WOOD =
            ResourceLocation.withDefaultNamespace("textures/block/oak_planks.png");
    /**
     * Angular segments per circle. It fixes both cached array sizes, so the array sizes and the
     * loops stay consistent when it changes.
     */
    static final int SEGMENTS = 16;

    public BatTubeRackRenderer(BlockEntityRendererProvider.Context context) {
    }

    // The rotated contents may reach past the block on the horizontal plane.
    @Override
    public AABB getRenderBoundingBox(BatTubeRackBlockEntity rack) {
        // Grows the box by half a block on x and z only, so it spans from -0.5 to 1.5 horizontally
        // around the block corner while its height stays one block.
        return new AABB(rack.getBlockPos()).inflate(0.5, 0.0, 0.5);
    }

    @Override
    public void render(BatTubeRackBlockEntity rack, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        // Turn the whole rack about the block centre to match its facing.
        Direction facing = rack.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        // Direction.toYRot gives SOUTH 0, WEST 90, NORTH 180 and EAST 270, so a north-facing rack
        // turns 0 degrees and a south-facing one turns 180.
        float turn = 180f - facing.toYRot();
        pose.pushPose();
        // Moving to the centre, rotating and moving back makes the turn pivot on the block's
        // vertical centre line instead of its corner.
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(turn));
        pose.translate(-0.5, 0.0, -0.5);

        // The no-cull render type draws faces from both sides.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(TUBE));
        float[] v = mesh();
        // Captured after the facing rotation, so the tube and plate vertices share it; the
        // per-slot pushes below do not affect it.
        PoseStack.Pose last = pose.last();
        // Stride 8: offsets 0-2 are position, 3-4 are UV and 5-7 are the normal; the entity render
        // types group every four consecutive vertices into one quad.
        for (int i = 0; i < v.length; i += 8) {
            vc.addVertex(last, v[i], v[i + 1], v[i + 2]).setColor(255, 255, 255, 255)
                    .setUv(v[i + 3], v[i + 4]).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light).setNormal(last, v[i + 5], v[i + 6], v[i + 7]);
        }

        // The wooden plates.
        VertexConsumer wood = buffer.getBuffer(RenderType.entityCutoutNoCull(WOOD));
        float[] pl = plates();
        for (int i = 0; i < pl.length; i += 8) {
            wood.addVertex(last, pl[i], pl[i + 1], pl[i + 2]).setColor(255, 255, 255, 255)
                    .setUv(pl[i + 3], pl[i + 4]).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light).setNormal(last, pl[i + 5], pl[i + 6], pl[i + 7]);
        }

        // Bats within 12 blocks of the camera render at full detail.
        double dist = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition()
                .distanceToSqr(rack.getBlockPos().getCenter());
        // dist is a squared distance, so it is compared with 144 (12 squared); lod is 1 inside
        // that radius and 2 beyond it.
        int lod = dist < 12.0 * 12.0 ? 1 : 2;
        for (int slot = 0; slot < BatTubeRackBlockEntity.SIZE; slot++) {
            ItemStack bat = rack.getItem(slot);
            if (bat.isEmpty()) {
                continue;
            }
            pose.pushPose();
            // Places the bat at its tube's centre, at the depth TubeLayout.BACK.
            pose.translate(TubeLayout.centreX(slot), TubeLayout.centreY(slot), TubeLayout.BACK);
            // The rotations act on the model in reverse order: the X turn of 90 degrees applies
            // first, then the Y turn of -90.
            pose.mulPose(Axis.YP.rotationDegrees(-90f));
            pose.mulPose(Axis.XP.rotationDegrees(90f));
            BatModel.render(bat, pose, buffer, light, OverlayTexture.NO_OVERLAY, lod);
            pose.popPose();
        }
        // Pairs with the push at the start of render; an unmatched push would leak the rotation
        // into later renderers.
        pose.popPose();
    }

    /**
     * Built on the first call to mesh() and then shared by all racks.
     */
    private static float[] mesh;

    /**
     * Synchronized so that concurrent first calls build the array once. Size is slots x SEGMENTS x
     * 3 quads x 4 vertices x 8 floats, which is 1536 floats per slot with 16 segments.
     */
    private static synchronized float[] mesh() {
        if (mesh == null) {
            float[] out = new float[TubeLayout.SIZE * SEGMENTS * 3 * 4 * 8];
            // A one-element array serves as a mutable write cursor that the helpers advance by 8
            // per vertex.
            int[] n = {0};
            for (int slot = 0; slot < TubeLayout.SIZE; slot++) {
                float cx = TubeLayout.centreX(slot);
                float cy = TubeLayout.centreY(slot);
                for (int i = 0; i < SEGMENTS; i++) {
                    // For i = 0, a0 is 0, a1 is pi/8 and the midpoint am is pi/16; am gives each
                    // flat strip a single normal.
                    double a0 = 2 * Math.PI * i / SEGMENTS;
                    double a1 = 2 * Math.PI * (i + 1) / SEGMENTS;
                    double am = (a0 + a1) / 2;
                    // U wraps the texture once around the circumference, from 0 to 1.
                    float u0 = (float) i / SEGMENTS;
                    float u1 = (float) (i + 1) / SEGMENTS;
                    float nx = (float) Math.cos(am);
                    float ny = (float) Math.sin(am);
                    wall(out, n, cx, cy, TubeLayout.R_OUT, a0, a1, u0, u1, nx,  ny); // outer wall
                    // Swapping the angles and the U values reverses the vertex order, so the inner
                    // strip faces the axis, matching its negated normal.
                    wall(out, n, cx, cy, TubeLayout.R_IN, a1, a0, u1, u0, -nx,  -ny); // inner wall
                    ring(out, n, cx, cy, a0, a1, u0, u1); // end cap between the walls
                }
            }
            // Published only after it is completely filled.
            mesh = out;
        }
        return mesh;
    }

    private static float[] plates;

    private static synchronized float[] plates() {
        if (plates == null) {
            // Two plates per slot, each a square board with a round hole for the tube.
            float[] zs = {TubeLayout.PLATE_FRONT, TubeLayout.PLATE_MID};
            // Two plates, each with three quads per segment: the front face, the back face and the
            // hole wall.
            float[] out = new float[zs.length * TubeLayout.SIZE * SEGMENTS * 3 * 4 * 8];
            int[] n = {0};
            // The board is a square 0.155 wide; the hole radius of 0.0555 stays inside it.
            float half = 0.0775f; // half the board's side length
            float holeRadius = 0.0555f;
            for (float z0 : zs) {
                // z0 is the plate's front face and z1 its back face, PLATE_T deeper.
                float z1 = z0 + TubeLayout.PLATE_T;
                for (int slot = 0; slot < TubeLayout.SIZE; slot++) {
                    float cx = TubeLayout.centreX(slot);
                    float cy = TubeLayout.centreY(slot);
                    for (int i = 0; i < SEGMENTS; i++) {
                        double a0 = 2 * Math.PI * i / SEGMENTS;
                        double a1 = 2 * Math.PI * (i + 1) / SEGMENTS;
                        float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
                        float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                        // Distance along each ray to the square outline.
                        float k0 = half / Math.max(Math.abs(c0), Math.abs(s0));
                        float k1 = half / Math.max(Math.abs(c1), Math.abs(s1));
                        float hx0 = cx + holeRadius * c0, hy0 = cy + holeRadius * s0; // hole edge
                        float hx1 = cx + holeRadius * c1, hy1 = cy + holeRadius * s1; // hole edge
                        float bx0 = cx + k0 * c0, by0 = cy + k0 * s0; // board edge
                        float bx1 = cx + k1 * c1, by1 = cy + k1 * s1; // board edge
                        // Front and back faces.
                        v(out, n, hx0, hy0, z0, hx0, 1 - hy0,  0,  0, -1);
                        v(out, n, bx0, by0, z0, bx0, 1 - by0,  0,  0, -1);
                        v(out, n, bx1, by1, z0, bx1, 1 - by1,  0,  0, -1);
                        v(out, n, hx1, hy1, z0, hx1, 1 - hy1,  0,  0, -1);
                        v(out, n, hx0, hy0, z1, hx0, 1 - hy0,  0,  0,  1);
                        v(out, n, hx1, hy1, z1, hx1, 1 - hy1,  0,  0,  1);
                        v(out, n, bx1, by1, z1, bx1, 1 - by1,  0,  0,  1);
                        v(out, n, bx0, by0, z1, bx0, 1 - by0,  0,  0,  1);
                        // Inside wall of the hole, facing the tube axis.
                        float nx = -(float) Math.cos((a0 + a1) / 2), ny = -(float) Math.sin((a0 + a1) / 2);
                        // The hole wall maps U from x and V from depth z.
                        v(out, n, hx0, hy0, z0, hx0, z0, nx, ny, 0);
                        v(out, n, hx0, hy0, z1, hx0, z1, nx, ny, 0);
                        v(out, n, hx1, hy1, z1, hx1, z1, nx, ny, 0);
                        v(out, n, hx1, hy1, z0, hx1, z0, nx, ny, 0);
                    }
                }
            }
            plates = out;
        }
        return plates;
    }

    /**
     * One flat segment of the annulus at z = 0, between R_IN and R_OUT, with V running from 0 to
     * 0.1 across the rim.
     */
    private static void ring(float[] out, int[] n, float cx, float cy,
                             double a0, double a1, float u0, float u1) {
        float ri = TubeLayout.R_IN;
        float ro = TubeLayout.R_OUT;
        float nz = -1; // end cap faces -Z
        v(out, n, cx + ri * (float) Math.cos(a0), cy + ri * (float) Math.sin(a0), 0, u0, 0, 0, 0, nz);
        v(out, n, cx + ro * (float) Math.cos(a0), cy + ro * (float) Math.sin(a0), 0, u0, 0.1f, 0, 0, nz);
        v(out, n, cx + ro * (float) Math.cos(a1), cy + ro * (float) Math.sin(a1), 0, u1, 0.1f, 0, 0, nz);
        v(out, n, cx + ri * (float) Math.cos(a1), cy + ri * (float) Math.sin(a1), 0, u1, 0, 0, 0, nz);
    }

    /**
     * One wall strip of the tube between two angles, running the tube's length;
     * the normal is supplied by the caller.
     */
    private static void wall(float[] out, int[] n, float cx, float cy, float rad,
                             double a0, double a1, float u0, float u1, float nx, float ny) {
        // Edge points at the two angles on the circle of the given radius.
        float x0 = cx + rad * (float) Math.cos(a0);
        float y0 = cy + rad * (float) Math.sin(a0);
        float x1 = cx + rad * (float) Math.cos(a1);
        float y1 = cy + rad * (float) Math.sin(a1);
        // The strip runs from z = 0 to TubeLayout.BACK, with V going from 0 to 1 along that
        // length.
        v(out, n, x0, y0, 0, u0, 0, nx, ny, 0);
        v(out, n, x0, y0, TubeLayout.BACK, u0, 1, nx, ny, 0);
        v(out, n, x1, y1, TubeLayout.BACK, u1, 1, nx, ny, 0);
        v(out, n, x1, y1, 0, u1, 0, nx, ny, 0);
    }

    /**
     * Writes one vertex at the cursor and advances it by 8. Writing more vertices than the array
     * was sized for throws ArrayIndexOutOfBoundsException.
     */
    private static void v(float[] out, int[] n, float x, float y, float z, float u, float v,
                          float nx, float ny, float nz) {
        int i = n[0];
        out[i] = x;
        out[i + 1] = y;
        out[i + 2] = z;
        out[i + 3] = u;
        out[i + 4] = v;
        out[i + 5] = nx;
        out[i + 6] = ny;
        out[i + 7] = nz;
        n[0] = i + 8;
    }
}
