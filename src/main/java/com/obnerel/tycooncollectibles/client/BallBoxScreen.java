package com.obnerel.tycooncollectibles.client;

import com.obnerel.tycooncollectibles.menu.BallBoxMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * A ball box or basketball crate: its slots above the player's inventory.
 */
public class BallBoxScreen extends StorageScreen<BallBoxMenu> {

    public BallBoxScreen(BallBoxMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, BallBoxMenu.INVENTORY_Y);
    }
}
