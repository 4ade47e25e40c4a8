package com.obnerel.tycooncollectibles.menu;

import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModMenus;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * Three rows of nine above the player's inventory: the ball cube box's cased
 * balls, or, made by {@link #basketballs}, the basketball crate's basketballs.
 */
public class BallBoxMenu extends StorageMenu {
    private static final int SIZE = 27;
    /** The player's inventory starts this far down the panel; the hotbar 58 px lower. */
    public static final int INVENTORY_Y = 85;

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
        super(type, id, inventory, container, SIZE, 9, INVENTORY_Y, takes);
    }
}
