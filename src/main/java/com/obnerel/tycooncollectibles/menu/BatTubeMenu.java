package com.obnerel.tycooncollectibles.menu;

import com.obnerel.tycooncollectibles.block.BatTubeRackBlockEntity;
import com.obnerel.tycooncollectibles.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

/**
 * The tube rack's 36 tubes in a 6 x 6 grid, slot 0 top left, above the
 * player's inventory. The tubes take bats only.
 */
public class BatTubeMenu extends StorageMenu {
    /** The player's inventory starts this far down the panel; the hotbar 58 px lower. */
    public static final int INVENTORY_Y = 139;

    /** The client side, before the server's contents arrive. */
    public BatTubeMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(BatTubeRackBlockEntity.SIZE));
    }

    public BatTubeMenu(int id, Inventory inventory, Container container) {
        super(ModMenus.BAT_TUBE.get(), id, inventory, container, BatTubeRackBlockEntity.SIZE, 6, INVENTORY_Y,
                BatTubeRackBlockEntity::isBat);
    }
}
