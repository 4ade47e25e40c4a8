package com.obnerel.tycooncollectibles.menu;

import com.obnerel.tycooncollectibles.block.BatTubeRackBlockEntity;
import com.obnerel.tycooncollectibles.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The tube rack's 36 tubes in a 6 x 6 grid, slot 0 top left, above the
 * player's inventory. The tubes take bats only.
 */
public class BatTubeMenu extends AbstractContainerMenu {
    private static final int COLUMNS = 6;
    /** The player's inventory starts this far down the panel; the hotbar 58 px lower. */
    public static final int INVENTORY_Y = 139;

    private final Container container;

    /** The client side, before the server's contents arrive. */
    public BatTubeMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(BatTubeRackBlockEntity.SIZE));
    }

    public BatTubeMenu(int id, Inventory inventory, Container container) {
        super(ModMenus.BAT_TUBE.get(), id);
        this.container = container;
        // The grid sits centred in a 176 px wide panel.
        for (int i = 0; i < BatTubeRackBlockEntity.SIZE; i++) {
            addSlot(new Slot(container, i, 35 + (i % COLUMNS) * 18, 18 + (i / COLUMNS) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return BatTubeRackBlockEntity.isBat(stack);
                }
            });
        }
        // The player's inventory, then the hotbar, as in a chest.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58));
        }
    }

    /** Shift-click: tubes to the inventory, bats from the inventory to the first free tube. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack out = stack.copy();
        int size = container.getContainerSize();
        boolean moved = index < size
                ? moveItemStackTo(stack, size, slots.size(), true)
                : moveItemStackTo(stack, 0, size, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return out;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }
}
