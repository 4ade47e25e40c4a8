// Stand-in for Blaze3D's RenderSystem: only the scissor box, which the GUI painter clips to.
package com.mojang.blaze3d.systems;

import java.awt.Rectangle;

import net.minecraft.client.Minecraft;

public final class RenderSystem {
    /** The scissor box in window pixels, top-left origin; null when off. */
    private static Rectangle scissor;

    private RenderSystem() {
    }

    /** Window pixels with a bottom-left origin, as OpenGL takes them. */
    public static void enableScissor(int x, int y, int width, int height) {
        int windowHeight = Minecraft.getInstance().getWindow().getHeight();
        scissor = new Rectangle(x, windowHeight - y - height, width, height);
    }

    public static void disableScissor() {
        scissor = null;
    }

    public static Rectangle scissorBox() {
        return scissor;
    }
}
