/*
 * Draws the basketball case around the stack its block entity holds, turned about the block's
 * centre to match the block's facing.
 */
package com.obnerel.tycooncollectibles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnerel.tycooncollectibles.block.BasketballCaseBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/**
 * Draws the basketball case on its plinth, with the ball it holds, the plaque facing the same way
 * as the block.
 */
public class BasketballCaseRenderer implements BlockEntityRenderer<BasketballCaseBlockEntity> {

    public BasketballCaseRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(BasketballCaseBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffer,
                       int light, int overlay) {
        // toYRot gives south 0, west 90, north 180 and east 270, so a south-facing case turns 180
        // degrees and a north-facing one 0.
        float yaw = 180.0F - be.getBlockState().getValue(HorizontalDirectionalBlock.FACING).toYRot();
        pose.pushPose();
        // Moving the origin to the bottom centre makes the turn spin the case in place rather than
        // about a corner.
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        BasketballCase.render(be.get(), pose, buffer, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
