package com.obnerel.tycooncollectibles.client;

import com.obnerel.tycooncollectibles.menu.BallBoxMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * A ball box or basketball crate: its slots above the player's inventory, drawn as
 * {@link BatTubeScreen} draws the tube rack.
 */
public class BallBoxScreen extends AbstractContainerScreen<BallBoxMenu> {

    public BallBoxScreen(BallBoxMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageHeight = BallBoxMenu.INVENTORY_Y + 82;
        inventoryLabelY = BallBoxMenu.INVENTORY_Y - 12;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        BatTubeScreen.panel(g, menu, leftPos, topPos, imageWidth, imageHeight);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
