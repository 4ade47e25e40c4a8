package com.obnerel.tycooncollectibles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Builds and draws a basketball as a UV sphere textured with its skin, turned on the lathe of
 * {@link BatModel}.
 *
 * <p>Meshes are cached per piece id; stacks without a basketball piece share a fallback mesh with
 * the {@code plain} skin.</p>
 */
public final class BasketballModel {
    /** Longitude and latitude segments, as for {@link BallModel}. */
    static final int LON = 48;
    static final int LAT = 24;

    private static final Map<String, BatModel.Mesh> CACHE = new HashMap<>();

    private BasketballModel() {
    }

    /** Drops cached meshes so they are rebuilt from the current piece data. */
    static synchronized void clear() {
        CACHE.clear();
    }

    /** The stack's piece id if it is a basketball, else {@code plain}. */
    private static String id(ItemStack stack) {
        Pieces.Piece piece = CollectibleItem.piece(stack);
        return piece != null && piece.basketball() != null ? piece.id() : "plain";
    }

    /** The basketball behind a stack, falling back to the first configured basketball. */
    private static Pieces.Basketball basketball(ItemStack stack) {
        Pieces.Piece piece = CollectibleItem.piece(stack);
        if (piece != null && piece.basketball() != null) return piece.basketball();
        for (Pieces.Piece p : Pieces.get().all()) {
            if (p.basketball() != null) return p.basketball();
        }
        throw new IllegalStateException("no basketball in pieces.json");
    }

    /** Radius of the stack's basketball, in blocks. */
    static double radius(ItemStack stack) {
        return basketball(stack).radius();
    }

    /** The plaque texture for the case front, by piece id or {@code plain}. */
    static ResourceLocation plaque(ItemStack stack) {
        return ResourceLocation.fromNamespaceAndPath("tycooncollectibles",
                "textures/entity/basketball/" + id(stack) + "_plaque.png");
    }

    private static synchronized BatModel.Mesh mesh(ItemStack stack) {
        return CACHE.computeIfAbsent(id(stack), id -> {
            // Half circle from pole to pole.
            float r = (float) radius(stack);
            float[] x = new float[LAT + 1];
            float[] rad = new float[LAT + 1];
            for (int i = 0; i <= LAT; i++) {
                double a = Math.PI * i / LAT;
                x[i] = (float) -Math.cos(a) * r;
                rad[i] = i == 0 || i == LAT ? 0 : (float) Math.sin(a) * r;
            }
            return BatModel.lathe(x, rad, LON, Skins.texture("basketball", id));
        });
    }

    /** Draws the stack's basketball centred on the origin, poles on the Y axis (V = 0 at the top). */
    static void render(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        BatModel.Mesh m = mesh(stack);
        poseStack.pushPose();
        poseStack.mulPose(Axis.ZP.rotationDegrees(-90));
        BatModel.draw(m, poseStack, buffer, light, overlay);
        poseStack.popPose();
    }
}
