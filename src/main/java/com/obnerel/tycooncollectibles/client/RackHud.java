/*
 * Client-only event subscriber that wires up the mod's visuals. It registers lazily created custom
 * item renderers, block entity renderers for the cases, cube and racks, the menu screens, and an
 * "uncased" item property for balls. Every frame it also draws an overlay naming the bat or
 * basketball under the crosshair. The registration handlers run when their events fire; overlay
 * runs after each GUI render.
 */
package com.obnerel.tycooncollectibles.client;

import com.obnerel.tycooncollectibles.block.BasketballCaseBlockEntity;
import com.obnerel.tycooncollectibles.block.BatWallRackBlockEntity;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModBlockEntities;
import com.obnerel.tycooncollectibles.registry.ModItems;
import com.obnerel.tycooncollectibles.registry.ModMenus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = "tycooncollectibles", value = Dist.CLIENT)
public final class RackHud {
    private RackHud() {
    }

    // Custom item renderers, each created lazily on first use.
    @SubscribeEvent
    static void itemExtensions(RegisterClientExtensionsEvent event) {
        // Each extension keeps its own renderer and builds it on the first getCustomRenderer call,
        // not during registration.
        event.registerItem(new IClientItemExtensions() {
            private BatItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new BatItemRenderer();
                }
                return renderer;
            }
        }, ModItems.forType("bat"));
        event.registerItem(new IClientItemExtensions() {
            private BallItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new BallItemRenderer();
                }
                return renderer;
            }
        }, ModItems.forType("ball"));
        event.registerItem(new IClientItemExtensions() {
            private BasketballItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new BasketballItemRenderer();
                }
                return renderer;
            }
        }, ModItems.forType("basketball"));
    }

    @SubscribeEvent
    static void basketballCaseRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.BASKETBALL_CASE.get(),
                BasketballCaseRenderer::new);
    }

    // Item property "uncased": 1 for a ball outside its case, 0 for a cased one.
    @SubscribeEvent
    static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the registration on the main thread instead of the parallel setup
        // worker. Item models can switch on the property: a cased ball returns 0 and any other
        // stack returns 1.
        event.enqueueWork(() -> ItemProperties.register(
                ModItems.forType("ball"),
                ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "uncased"),
                (stack, level, entity, seed) ->
                        CollectibleItem.isCasedBall(stack) ? 0f : 1f));
    }

    @SubscribeEvent
    static void cubeRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.BALL_CUBE.get(), BallCubeRenderer::new);
    }

    @SubscribeEvent
    static void rackRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.BAT_WALL_RACK.get(), BatRackRenderer::new);
    }

    @SubscribeEvent
    static void tubeRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.BAT_TUBE_RACK.get(), BatTubeRackRenderer::new);
    }

    @SubscribeEvent
    static void screens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.BAT_TUBE.get(),
                (menu, inventory, title) -> new BatTubeScreen(menu, inventory, title));
        event.register(ModMenus.BALL_BOX.get(),
                (menu, inventory, title) -> new BallBoxScreen(menu, inventory, title));
        // The basketball crate reuses the ball box screen.
        event.register(ModMenus.BASKETBALL_CRATE.get(),
                (menu, inventory, title) -> new BallBoxScreen(menu, inventory, title));
    }

    // Names the looked-at bat or basketball below the crosshair.
    @SubscribeEvent
    static void overlay(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a world, while any screen is open, or when the HUD is hidden.
        if (mc.level == null || mc.screen != null || mc.options.hideGui) {
            return;
        }
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && mc.level.getBlockEntity(hit.getBlockPos()) instanceof BatWallRackBlockEntity rack) {
            // The hit height relative to the block's bottom, normally between 0 and 1, picks which
            // tier the player is aiming at.
            var tier = rack.tierAt(hit.getLocation().y - hit.getBlockPos().getY());
            ItemStack bat = rack.get(tier);
            if (!bat.isEmpty()) {
                GuiGraphics g = event.getGuiGraphics();
                // The name is centred 14 pixels below the middle of the screen.
                g.drawCenteredString(mc.font, bat.getHoverName(), g.guiWidth() / 2,
                        g.guiHeight() / 2 + 14, 0xFFFFFF);
            }
        }
        // Checked independently of the rack above, with the name in the same place; an empty case
        // draws nothing.
        if (mc.hitResult instanceof BlockHitResult caseHit && caseHit.getType() == HitResult.Type.BLOCK
                && mc.level.getBlockEntity(caseHit.getBlockPos()) instanceof BasketballCaseBlockEntity display
                && !display.isEmpty()) {
            GuiGraphics g = event.getGuiGraphics();
            g.drawCenteredString(mc.font, display.get().getHoverName(), g.guiWidth() / 2,
                    g.guiHeight() / 2 + 14, 0xFFFFFF);
        }
    }
}
