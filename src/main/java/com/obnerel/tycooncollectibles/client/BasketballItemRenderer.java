/*
 * Draws the basketball item by moving to the centre of the item's unit box, scaling by display
 * context, and, in framed, ground, head, GUI and no-context views, turning 180° about the
 * vertical. BasketballModel then draws the ball. The push and pop keep all of these changes off
 * the caller's pose stack.
 */
package com.obnerel.tycooncollectibles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a basketball item with {@link BasketballModel}, scaled and turned by the display context.
 */
public class BasketballItemRenderer extends BlockEntityWithoutLevelRenderer {

    public BasketballItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        // Scale per display context.
        float scale = switch (context) {
            case FIXED, GROUND -> 2.0F;
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> 1.1764705F;
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> 1.4705882F;
            // GUI, head and any other context not listed keep the model at its own size.
            default -> 1.0F;
        };

        pose.pushPose();
        // Moving to the box centre first makes the scale and the turn act about (0.5, 0.5, 0.5),
        // so the ball grows and spins in place.
        pose.translate(0.5F, 0.5F, 0.5F);
        pose.scale(scale, scale, scale);

        if (context == ItemDisplayContext.FIXED || context == ItemDisplayContext.GROUND
                || context == ItemDisplayContext.HEAD || context == ItemDisplayContext.GUI
                || context == ItemDisplayContext.NONE) {
            pose.mulPose(Axis.YP.rotationDegrees(180F));
        }

        BasketballModel.render(stack, pose, buffer, light, overlay);
        pose.popPose();
    }
}
