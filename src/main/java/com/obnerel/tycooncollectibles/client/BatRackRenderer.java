package com.obnerel.tycooncollectibles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnerel.tycooncollectibles.block.BatWallRackBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/**
 * The wall rack's bats: one per row, lying across the rack in front of the wall at the middle of
 * its row, knob to the left.
 */
public class BatRackRenderer implements BlockEntityRenderer<BatWallRackBlockEntity> {
    /** Depth of the bats' axis; the wall is at the back face (z = 1 before turning). */
    static final float DEPTH = 0.85F;

    public BatRackRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(BatWallRackBlockEntity rack, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        // Turn the rack about the block centre so its front faces FACING.
        float turn = 180f - rack.getBlockState().getValue(HorizontalDirectionalBlock.FACING).toYRot();
        // Bats within 12 blocks of the camera render at full detail.
        double dist = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition()
                .distanceToSqr(rack.getBlockPos().getCenter());
        int lod = dist < 12.0 * 12.0 ? 1 : 2;
        int tiers = rack.tiers();
        for (int tier = 0; tier < tiers; tier++) {
            ItemStack bat = rack.get(tier);
            if (bat.isEmpty()) continue;
            pose.pushPose();
            pose.translate(0.5, 0.0, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(turn));
            // Centre the bat across the rack (it runs along +X and ends at the origin).
            pose.translate(BatModel.length(bat) / 2f, (tier + 0.5f) / tiers, DEPTH - 0.5f);
            BatModel.render(bat, pose, buffer, light, OverlayTexture.NO_OVERLAY, lod);
            pose.popPose();
        }
    }
}
