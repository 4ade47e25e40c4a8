package com.obnerel.tycooncollectibles.client;

import com.obnerel.tycooncollectibles.menu.BatTubeMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * The tube rack's storage: its 6 x 6 tubes above the player's inventory, on a plain grey panel.
 */
public class BatTubeScreen extends AbstractContainerScreen<BatTubeMenu> {

    public BatTubeScreen(BatTubeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // As a chest: the panel ends 82 px below the inventory's top, its label 12 px above it.
        imageHeight = BatTubeMenu.INVENTORY_Y + 82;
        inventoryLabelY = BatTubeMenu.INVENTORY_Y - 12;
    }

    /** Draws the panel with a sunken frame behind every slot. */
    static void panel(GuiGraphics g, AbstractContainerMenu menu, int left, int top, int width, int height) {
        g.fill(left, top, left + width, top + height, 0xFF555555);
        g.fill(left + 1, top + 1, left + width - 1, top + height - 1, 0xFFC6C6C6);
        for (Slot slot : menu.slots) {
            int x = left + slot.x, y = top + slot.y;
            g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            g.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
            g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        panel(g, menu, leftPos, topPos, imageWidth, imageHeight);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
