/*
 * Registers the mod's items: one collectible per entry in TYPES, the phone, and block items for
 * the display blocks. Collectibles go into BY_TYPE in TYPES order, and forType looks them up by
 * type string. The static initialisers run top to bottom, so ITEMS, TYPES and BY_TYPE must stay
 * declared above the static block that fills them.
 */
package com.obnerel.tycooncollectibles.registry;

import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.item.PhoneItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("tycooncollectibles");

    /**
     * Each string is both a registry path and the type passed to the item's constructor; adding
     * one here creates a new item.
     */
    public static final String[] TYPES = {
            "bat", "jersey", "ball", "ticket", "basketball", "sealed_tech", "graded_game"
    };

    /** The collectibles, one registry key per type. */
    public static final Map<String, DeferredItem<CollectibleItem>> BY_TYPE = new LinkedHashMap<>();

    static {
        // The enhanced-for variable is a fresh effectively-final local on each pass, so every
        // supplier captures its own type.
        for (String type : TYPES) {
            BY_TYPE.put(type, ITEMS.register(type,
                    () -> new CollectibleItem(type, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))));
        }
    }

    public static final DeferredItem<PhoneItem> PHONE =
            ITEMS.register("phone", () -> new PhoneItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<BlockItem> BAT_WALL_RACK =
            ITEMS.registerSimpleBlockItem("bat_wall_rack", ModBlocks.BAT_WALL_RACK);
    public static final DeferredItem<BlockItem> BAT_WALL_RACK_TRIPLE =
            ITEMS.registerSimpleBlockItem("bat_wall_rack_triple", ModBlocks.BAT_WALL_RACK_TRIPLE);
    public static final DeferredItem<BlockItem> BAT_TUBE_RACK =
            ITEMS.registerSimpleBlockItem("bat_tube_rack", ModBlocks.BAT_TUBE_RACK);
    // The cube has no block item of its own; its box does.
    public static final DeferredItem<BlockItem> BALL_CUBE_BOX =
            ITEMS.registerSimpleBlockItem("ball_cube_box", ModBlocks.BALL_CUBE_BOX);
    public static final DeferredItem<BlockItem> BASKETBALL_CASE =
            ITEMS.registerSimpleBlockItem("basketball_case", ModBlocks.BASKETBALL_CASE);
    public static final DeferredItem<BlockItem> BASKETBALL_CRATE =
            ITEMS.registerSimpleBlockItem("basketball_crate", ModBlocks.BASKETBALL_CRATE);

    private ModItems() {
    }

    /**
     * Returns the collectible item for a type string, for example "ball". An unknown type throws
     * IllegalArgumentException instead of returning null. The get() call only succeeds once the
     * items have been registered.
     */
    public static CollectibleItem forType(String type) {
        DeferredItem<CollectibleItem> item = BY_TYPE.get(type);
        if (item == null) {
            throw new IllegalArgumentException("unknown collectible type " + type);
        }
        return item.get();
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
