// Stand-in for the TCG Packs seller API: the registry of sources its sellers take their offers from.
package com.obnerel.tcgpacks.seller;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class SellerAPI {
    /** A seller asks for an offer: its sport, day, reach (0..1), price cap in cents, and the ids it already has. */
    public record Request(MinecraftServer server, String sport, LocalDate day, double level, long maxValue,
                          RandomSource random, UUID seller, Set<String> taken) {}

    /** One item offered at its value in cents. */
    public record Offer(ItemStack item, long value) {}

    public interface Source {
        /** The next offer for the request, or null. */
        Offer offer(Request request);

        /** A buyer takes the item: the stack to hand over, or empty to refuse. */
        ItemStack sold(MinecraftServer server, UUID seller, ItemStack item, ServerPlayer buyer);

        /** The seller lets the offered item go unsold. */
        void released(MinecraftServer server, UUID seller, ItemStack item);
    }

    public record Registered(Source source) {}

    private static final Map<ResourceLocation, Registered> SOURCES = new HashMap<>();

    private SellerAPI() {}

    public static void register(ResourceLocation id, Source source) {
        SOURCES.put(id, new Registered(source));
    }

    /** Stand-in only: the host empties the registry at each launch, as a new game starts. */
    public static void reset() {
        SOURCES.clear();
    }

    public static Registered source(ResourceLocation id) {
        return SOURCES.get(id);
    }
}
