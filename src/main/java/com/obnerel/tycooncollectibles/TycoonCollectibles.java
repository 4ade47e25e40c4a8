/*
 * Mod entry point, whose constructor runs once with the mod event bus. It loads the piece data and
 * hooks the block, block entity, menu, item and data component registries onto that bus. It
 * exposes three block entities as item handlers, adds the phone network registration listener and
 * the creative tab, and registers the common config. The shop bridges and the phone market
 * provider are queued to run during common setup, after registration. The phone market's server
 * tick listener goes on the game event bus rather than the mod bus.
 */
package com.obnerel.tycooncollectibles;

import com.mojang.logging.LogUtils;
import com.obnerel.tycooncollectibles.compat.AuctionBridge;
import com.obnerel.tycooncollectibles.compat.RetailBridge;
import com.obnerel.tycooncollectibles.compat.SellerBridge;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.network.PhoneNetwork;
import com.obnerel.tycooncollectibles.registry.ModBlockEntities;
import com.obnerel.tycooncollectibles.registry.ModBlocks;
import com.obnerel.tycooncollectibles.registry.ModComponents;
import com.obnerel.tycooncollectibles.registry.ModItems;
import com.obnerel.tycooncollectibles.registry.ModMenus;
import com.obnerel.tycooncollectibles.world.PhoneMarket;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(TycoonCollectibles.MODID)
public class TycoonCollectibles {
    public static final String MODID = "tycooncollectibles";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * One creative tab placed after the Combat tab, with a bat item as its icon. The icon and the
     * contents are suppliers, so they are only read when the game asks for them, not when the
     * class loads.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = CREATIVE_MODE_TABS.register(
            "main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tycooncollectibles"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> new ItemStack(ModItems.forType("bat")))
                    .displayItems((params, output) -> {
                        // The key is type plus shown name. Two pieces with the same name but
                        // different types both appear, while a second piece of one type with an
                        // already shown name is skipped.
                        Set<String> shown = new HashSet<>();
                        for (Pieces.Piece p : Pieces.get().all()) {
                            ItemStack stack = CollectibleItem.of(p);
                            // pieces of one type with the same shown name only once in the tab
                            if (shown.add(p.type() + "|" + stack.getHoverName().getString()))
                                output.accept(stack);
                        }
                        // The phone and the six display blocks follow all pieces, in this fixed
                        // order.
                        output.accept(ModItems.PHONE.get());
                        output.accept(ModItems.BAT_WALL_RACK.get());
                        output.accept(ModItems.BAT_WALL_RACK_TRIPLE.get());
                        output.accept(ModItems.BAT_TUBE_RACK.get());
                        output.accept(ModItems.BALL_CUBE_BOX.get());
                        output.accept(ModItems.BASKETBALL_CASE.get());
                        output.accept(ModItems.BASKETBALL_CRATE.get());
                    }).build());

    public TycoonCollectibles(IEventBus modEventBus, ModContainer modContainer) {
        Pieces.get(); // load once, before everything else
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModItems.register(modEventBus);
        // Each of these three listeners wraps the block entity itself in an InvWrapper, so other
        // blocks can reach its container slots. The side argument is ignored, so every face gives
        // the same handler.
        modEventBus.addListener((RegisterCapabilitiesEvent e) ->
                e.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                        ModBlockEntities.BAT_TUBE_RACK.get(),
                        (be, side) -> new InvWrapper(be)));
        modEventBus.addListener((RegisterCapabilitiesEvent e) ->
                e.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                        ModBlockEntities.BALL_BOX.get(),
                        (be, side) -> new InvWrapper(be)));
        modEventBus.addListener((RegisterCapabilitiesEvent e) ->
                e.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                        ModBlockEntities.BASKETBALL_CRATE.get(),
                        (be, side) -> new InvWrapper(be)));
        ModComponents.register(modEventBus);
        modEventBus.addListener(PhoneNetwork::register);
        CREATIVE_MODE_TABS.register(modEventBus);
        // Shop bridges only after loading; TCG Packs is optional.
        modEventBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(PhoneMarket::registerProvider));
        modEventBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(AuctionBridge::register));
        modEventBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(RetailBridge::register));
        modEventBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(SellerBridge::register));
        // Server tick is a game event, so this listener goes on NeoForge.EVENT_BUS; the mod bus
        // carries lifecycle and registration events.
        NeoForge.EVENT_BUS.addListener(PhoneMarket::onServerTick);
        // With the COMMON type, the file is loaded on both client and server, and Config values
        // are read through their handles once it has loaded.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
