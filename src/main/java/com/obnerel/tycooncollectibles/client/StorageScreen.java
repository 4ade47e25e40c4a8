package com.obnerel.tycooncollectibles.client;

import com.obnerel.tycooncollectibles.menu.StorageMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * A {@link StorageMenu}'s screen: its slots above the player's inventory, on a plain grey panel with a
 * sunken frame behind every slot.
 */
public abstract class StorageScreen<M extends StorageMenu> extends AbstractContainerScreen<M> {

    /** {@code inventoryY} is where the menu puts the player's inventory. */
    protected StorageScreen(M menu, Inventory inventory, Component title, int inventoryY) {
        super(menu, inventory, title);
        // As a chest: the panel ends 82 px below the inventory's top, its label 12 px above it.
        imageHeight = inventoryY + 82;
        inventoryLabelY = inventoryY - 12;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF555555);
        g.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFFC6C6C6);
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x, y = topPos + slot.y;
            g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            g.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
            g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
