/*
 * Declares the mod's menu types in one deferred register under the tycooncollectibles namespace
 * and attaches it to the mod event bus. Each holder only resolves to its MenuType after register
 * has hooked the register to the bus and the registry event has run.
 */
package com.obnerel.tycooncollectibles.registry;

import com.obnerel.tycooncollectibles.menu.BallBoxMenu;
import com.obnerel.tycooncollectibles.menu.BatTubeMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All mod menu types. */
public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "tycooncollectibles");

    public static final DeferredHolder<MenuType<?>, MenuType<BatTubeMenu>> BAT_TUBE =
            MENUS.register("bat_tube", () -> new MenuType<>(BatTubeMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<BallBoxMenu>> BALL_BOX =
            MENUS.register("ball_cube_box",
                    () -> new MenuType<>(BallBoxMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Reuses the BallBoxMenu class from the ball box entry, but builds instances through the
     * basketballs factory instead of the constructor, under its own registry name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BallBoxMenu>> BASKETBALL_CRATE =
            MENUS.register("basketball_crate",
                    () -> new MenuType<>(BallBoxMenu::basketballs, FeatureFlags.DEFAULT_FLAGS));

    private ModMenus() {}

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
