package com.obnerel.tycooncollectibles.menu;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A storage block's slots in a grid above the player's inventory, as in a
 * chest: the ball cube box's, the basketball crate's or the tube rack's.
 */
public abstract class StorageMenu extends AbstractContainerMenu {
    private final Container container;
    private final int size;

    /**
     * The first {@code size} slots of the container, {@code columns} a row centred in a 176 px wide
     * panel, taking only what {@code takes} accepts; the player's inventory {@code inventoryY} down.
     */
    protected StorageMenu(MenuType<?> type, int id, Inventory inventory, Container container, int size,
                          int columns, int inventoryY, Predicate<ItemStack> takes) {
        super(type, id);
        this.container = container;
        this.size = size;
        int left = 8 + (9 - columns) * 9;
        for (int i = 0; i < size; i++) {
            addSlot(new Slot(container, i, left + (i % columns) * 18, 18 + (i / columns) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return takes.test(stack);
                }
            });
        }
        // The player's inventory, then the hotbar 58 px lower.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, inventoryY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, inventoryY + 58));
        }
    }

    /** Shift-click: storage to the inventory, what the storage takes from the inventory to its first free slot. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack out = stack.copy();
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
