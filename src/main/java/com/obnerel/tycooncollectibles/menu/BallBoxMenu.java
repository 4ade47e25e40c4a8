package com.obnerel.tycooncollectibles.menu;

import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModMenus;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Three rows of nine above the player's inventory: the ball cube box's cased
 * balls, or, made by {@link #basketballs}, the basketball crate's basketballs.
 */
public class BallBoxMenu extends AbstractContainerMenu {
    private static final int SIZE = 27;
    /** The player's inventory starts this far down the panel; the hotbar 58 px lower. */
    public static final int INVENTORY_Y = 85;

    private final Container container;

    /** The ball cube box's menu on the client side, before the server's contents arrive. */
    public BallBoxMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(SIZE));
    }

    /** The ball cube box's menu: cased balls only. */
    public BallBoxMenu(int id, Inventory inventory, Container container) {
        this(ModMenus.BALL_BOX.get(), id, inventory, container, CollectibleItem::isCasedBall);
    }

    /** The basketball crate's menu on the client side. */
    public static BallBoxMenu basketballs(int id, Inventory inventory) {
        return basketballs(id, inventory, new SimpleContainer(SIZE));
    }

    /** The basketball crate's menu: basketballs only. */
    public static BallBoxMenu basketballs(int id, Inventory inventory, Container container) {
        return new BallBoxMenu(ModMenus.BASKETBALL_CRATE.get(), id, inventory, container,
                CollectibleItem::isBasketball);
    }

    private BallBoxMenu(MenuType<?> type, int id, Inventory inventory, Container container,
                        Predicate<ItemStack> takes) {
        super(type, id);
        this.container = container;
        for (int i = 0; i < SIZE; i++) {
            addSlot(new Slot(container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return takes.test(stack);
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

    /** Shift-click: box to the inventory, what the box takes from the inventory to its first free slot. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack out = stack.copy();
        boolean moved = index < SIZE
                ? moveItemStackTo(stack, SIZE, slots.size(), true)
                : moveItemStackTo(stack, 0, SIZE, false);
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
