package com.obnerel.tycooncollectibles.compat;

import com.obnerel.tcgpacks.auction.AuctionAPI;
import com.obnerel.tycooncollectibles.Config;
import com.obnerel.tycooncollectibles.TycoonCollectibles;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.neoforged.fml.ModList;

/** memorabilia as lots at the TCG Packs auction house. the lots come from the shared
 *  {@link Lots}. the AuctionAPI calls live only in the nested Bridge, which is touched
 *  only when TCG Packs is loaded */
public final class AuctionBridge {
    public static final ResourceLocation MEMORABILIA =
            ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "memorabilia");

    private AuctionBridge() {}

    public static boolean available() {
        // ModList.get() is checked for null, so before the mod list exists this answers false and
        // the nested Bridge stays untouched.
        return ModList.get() != null && ModList.get().isLoaded("tcgpacks");
    }

    /** registers the lot source, if TCG Packs is present */
    public static void register() {
        if (available()) Bridge.register();
    }

    public static boolean registered() {
        // available() is tested first so that Bridge, and with it AuctionAPI, is never linked
        // without TCG Packs.
        return available() && Bridge.registered();
    }

    /** the estimates of the day's lots */
    public static List<Long> estimates(LocalDate day, int count) {
        return available() ? Bridge.estimates(day, count) : List.of();
    }

    /** the estimate of the most valuable piece available that day. -1 when there is
     *  none (or no auction house) */
    public static long grailEstimate(LocalDate day) {
        return available() ? Bridge.grailEstimate(day) : -1L;
    }

    // the AuctionAPI calls live in this nested class, so a server without the auction
    // house never links them
    private static final class Bridge {
        static void register() {
            int weight = Config.AUCTION_WEIGHT.get();
            // a weight of zero or below registers nothing, so registered() stays false and
            // estimates() and grailEstimate() find no source.
            if (weight <= 0) return;
            AuctionAPI.register(MEMORABILIA, weight, new AuctionAPI.LotSource() {
                @Override
                public List<AuctionAPI.Lot> lots(LocalDate day, RandomSource random, int count) {
                    List<AuctionAPI.Lot> out = new ArrayList<>();
                    for (Lots.Lot l : Lots.lots(day, random, count))
                        out.add(new AuctionAPI.Lot(l.item(), l.estimate(), l.grail()));
                    return out;
                }

                @Override
                public AuctionAPI.Lot grail(LocalDate day, RandomSource random) {
                    Lots.Lot l = Lots.grail(day, random);
                    return l == null ? null : new AuctionAPI.Lot(l.item(), l.estimate(), true);
                }
            });
            TycoonCollectibles.LOGGER.info("Tycoon Collectibles: memorabilia registered"
                    + " with the TCG Packs auction house");
        }

        static boolean registered() {
            return AuctionAPI.source(MEMORABILIA) != null;
        }

        /** the estimates alone, drawn with a fixed seed */
        static List<Long> estimates(LocalDate day, int count) {
            AuctionAPI.Source s = AuctionAPI.source(MEMORABILIA);
            List<Long> out = new ArrayList<>();
            if (s != null) {
                // the fixed seed means repeated calls on one day draw the same pieces, as long as
                // the available pool is unchanged.
                for (AuctionAPI.Lot lot : s.source()
                        .lots(day, RandomSource.create(42L), count))
                    out.add(lot.estimate());
            }
            return out;
        }

        static long grailEstimate(LocalDate day) {
            AuctionAPI.Source s = AuctionAPI.source(MEMORABILIA);
            AuctionAPI.Lot lot = s == null ? null
                    : s.source().grail(day, RandomSource.create(42L));
            // -1 covers both a missing source and a day with no available piece.
            return lot == null ? -1L : lot.estimate();
        }
    }
}
