package com.obnerel.tycooncollectibles.world;

import com.obnerel.tycooncollectibles.Config;

/**
 * The daily chance that a player listing sells, as a function of the listed price
 * against the day's market price: at or below market it rises from the at-market
 * chance toward the maximum, above market it fades.
 *
 * <p>The seller pays a fee out of the price; the rest reaches their account.
 */
public final class SellChance {

    /** The house rules a listing sells under, read from config. */
    public record Rule(int slots, double fee, double maxFactor,
                       double atMarket, double max, double halving) {

        public static Rule fromConfig() {
            return new Rule(Config.PHONE_SELL_SLOTS.get(), Config.PHONE_SELL_FEE.get(),
                    Config.PHONE_SELL_MAX_FACTOR.get(), Config.PHONE_SELL_CHANCE_AT_MARKET.get(),
                    Config.PHONE_SELL_CHANCE_MAX.get(), Config.PHONE_SELL_HALVING.get());
        }

        public double chance(long price, long market) {
            return SellChance.chance(price, market, atMarket, max, halving);
        }

        public long fee(long price) {
            // The fee is kept within [0, price]. Example: price 1000 with fee 0.05 takes 50 and
            // nets 950. A fee above 1 nets 0.
            return Math.max(0, Math.min(price, Math.round(price * fee)));
        }

        /** What the seller's account receives when it sells. */
        public long net(long price) {
            return price - fee(price);
        }

        /** The dearest a listing may ask: the market price times {@code maxFactor},
         *  never below 1. */
        public long maxPrice(long market) {
            // Example: market 1000 with factor 1.5 allows up to 1500.
            return Math.max(1, Math.round(market * maxFactor));
        }
    }

    private SellChance() {}

    /** At or below market, rises from {@code atMarket} to {@code max} as the price
     *  drops to 30% under market; above market, halves for every {@code halving}
     *  of price ratio over 1. An unknown market draws {@code atMarket} flat; a
     *  non-positive price never sells. */
    public static double chance(long price, long market, double atMarket, double max, double halving) {
        if (price <= 0) return 0.0;
        // 0 or -1 means no market price, which draws the flat at-market chance.
        if (market <= 0) return clamp(atMarket);
        double ratio = (double) price / market;
        if (ratio <= 1.0)
            return clamp(atMarket + (max - atMarket) * Math.min(1.0, (1.0 - ratio) / 0.3));
        // Example: ratio 1.5 with halving 0.5 gives atMarket/2. The 1e-6 floor keeps a zero or
        // negative halving from dividing by zero.
        return clamp(atMarket * Math.pow(0.5, (ratio - 1.0) / Math.max(1e-6, halving)));
    }

    /** The labels shown for a chance on the listing screen. */
    public enum Label { LIKELY, POSSIBLE, UNLIKELY, VERY_UNLIKELY }

    public static Label label(double chance) {
        // The bounds are inclusive, so exactly 0.40 counts as LIKELY.
        if (chance >= 0.40) return Label.LIKELY;
        if (chance >= 0.12) return Label.POSSIBLE;
        if (chance >= 0.02) return Label.UNLIKELY;
        return Label.VERY_UNLIKELY;
    }

    private static double clamp(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }
}
