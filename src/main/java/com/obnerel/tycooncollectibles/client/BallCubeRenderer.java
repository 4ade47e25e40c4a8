/*
 * Draws each non-empty slot of the block entity as a cased ball through BallCube, placing it at
 * that slot's spot in the block and turning it by the block's horizontal facing. Each slot gets
 * its own push and pop, so one slot's moves never carry into the next.
 */
package com.obnerel.tycooncollectibles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnerel.tycooncollectibles.block.BallCubeBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/**
 * Draws the cased balls held by a 2x2 holder block, one per occupied quadrant, each turned to face
 * the same way as the block.
 */
public class BallCubeRenderer implements BlockEntityRenderer<BallCubeBlockEntity> {

    public BallCubeRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(BallCubeBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffer,
                       int light, int overlay) {
        // Facing north (yRot 180) gives yaw 0, and facing south (yRot 0) gives yaw 180.
        float yaw = 180.0F - be.getBlockState().getValue(HorizontalDirectionalBlock.FACING).toYRot();
        for (int slot = 0; slot < BallCubeBlockEntity.SLOTS; slot++) {
            ItemStack cube = be.get(slot);
            if (cube.isEmpty()) continue;
            pose.pushPose();
            // Bit 0 of the slot picks the x spot and the higher bits pick the z spot: slot 3
            // (binary 11) goes to centre(1), centre(1). Translating before rotating turns each
            // case about its own spot rather than about the block's corner.
            pose.translate(BallCubeBlockEntity.centre(slot & 1), 0.0, BallCubeBlockEntity.centre(slot >> 1));
            pose.mulPose(Axis.YP.rotationDegrees(yaw));
            BallCube.render(cube, pose, buffer, light, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }
}
