package com.obnerel.tycooncollectibles.client;

import com.obnerel.tycooncollectibles.menu.BatTubeMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The tube rack's storage: its 6 x 6 tubes above the player's inventory.
 */
public class BatTubeScreen extends StorageScreen<BatTubeMenu> {

    public BatTubeScreen(BatTubeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, BatTubeMenu.INVENTORY_Y);
    }
}
