package com.obnerel.tycooncollectibles.client;

import com.obnerel.tycooncollectibles.data.Pieces;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/** Entity texture lookup: a piece's own texture, or the skin it names when that texture is absent. */
@EventBusSubscriber(modid = "tycooncollectibles", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class Skins {

    private Skins() {}

    /** Resolve textures/entity/{kind}/{id}.png, falling back to the piece's named skin when it is missing. */
    static ResourceLocation texture(String kind, String id) {
        ResourceLocation own = loc(kind, id);
        // "plain" returns its own location with no resource lookup, so it never falls back and
        // never consults Pieces.
        if ("plain".equals(id)) return own;
        // Checked against the live client resource manager on every call, so the answer follows
        // whichever resource packs are currently loaded.
        boolean present = Minecraft.getInstance().getResourceManager().getResource(own).isPresent();
        return present ? own : loc(kind, Pieces.get().skin(id));
    }

    private static ResourceLocation loc(String kind, String name) {
        return ResourceLocation.fromNamespaceAndPath("tycooncollectibles",
                "textures/entity/" + kind + "/" + name + ".png");
    }

    /** Drop cached models whenever client resources reload. */
    @SubscribeEvent
    public static void reloadListeners(RegisterClientReloadListenersEvent event) {
        // Runs after each client resource reload, so the models are rebuilt against the new
        // textures.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            BatModel.clear();
            BallModel.clear();
            BasketballModel.clear();
        });
    }
}
