package com.obnerel.tycooncollectibles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a bat item with {@link BatModel}: held upright by the handle in the hands, laid diagonally
 * across the slot elsewhere.
 */
public class BatItemRenderer extends BlockEntityWithoutLevelRenderer {
    /** Distance of the hand from the knob, in blocks. */
    static final float GRIP = 0.15F;

    public BatItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        float length = BatModel.length(stack);
        boolean held = switch (context) {
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> true;
            default -> false;
        };
        // A dropped bat shrinks like any item on the ground.
        float scale = context == ItemDisplayContext.GROUND ? 0.6F : 1.0F;

        pose.pushPose();
        pose.translate(0.5F, 0.5F, 0.5F);
        pose.scale(scale, scale, scale);
        if (held) {
            // Barrel up, the grip at the hand.
            pose.mulPose(Axis.ZP.rotationDegrees(90F));
            pose.translate(length - GRIP, 0F, 0F);
        } else {
            // Knob bottom left, barrel top right, centred.
            pose.mulPose(Axis.ZP.rotationDegrees(45F));
            pose.translate(length / 2F, 0F, 0F);
        }
        // Small in the slot and on the ground: the coarse mesh will do.
        int lod = context == ItemDisplayContext.GUI || context == ItemDisplayContext.GROUND ? 2 : 1;
        BatModel.render(stack, pose, buffer, light, overlay, lod);
        pose.popPose();
    }
}
