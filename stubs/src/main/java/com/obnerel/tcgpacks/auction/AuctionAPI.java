// Stand-in for the TCG Packs auction house API: the registry of lot sources the daily auction draws from.
package com.obnerel.tcgpacks.auction;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class AuctionAPI {
    /** A lot: the item handed over, its estimate in cents, and whether it is the day's grail. */
    public record Lot(ItemStack item, long estimate, boolean grail) {}

    /** Where lots come from. */
    public interface LotSource {
        List<Lot> lots(LocalDate day, RandomSource random, int count);

        /** The day's most valuable lot, or null. */
        Lot grail(LocalDate day, RandomSource random);
    }

    /** A registered source with its share of the auction's lots. */
    public record Source(int weight, LotSource source) {}

    private static final Map<ResourceLocation, Source> SOURCES = new HashMap<>();

    private AuctionAPI() {}

    public static void register(ResourceLocation id, int weight, LotSource source) {
        SOURCES.put(id, new Source(weight, source));
    }

    /** Stand-in only: the host empties the registry at each launch, as a new game starts. */
    public static void reset() {
        SOURCES.clear();
    }

    public static Source source(ResourceLocation id) {
        return SOURCES.get(id);
    }
}
