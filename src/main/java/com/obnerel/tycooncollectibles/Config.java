/*
 * Declares the common settings for the auction share and the phone marketplace in one
 * ModConfigSpec, which the main mod class registers as the COMMON config. Each field is a typed
 * handle whose value is read through get() once the config is loaded. The key strings are the
 * paths in the config file, and the comment lines are written above each entry. Integer and double
 * entries carry bounds, and a stored value outside them is corrected when the file loads.
 */
package com.obnerel.tycooncollectibles;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Range 0 to 100 with default 1. Unlike offersPerDay, whose lower bound is 1, this entry
     * allows 0.
     */
    public static final ModConfigSpec.IntValue AUCTION_WEIGHT = BUILDER
            .comment("Share of the TCG Packs auction house lots that are collectibles (weight of the source",
                    "tycooncollectibles:memorabilia, like the other sources; 0 = none). Only with TCG Packs.")
            .defineInRange("auction.weight", 1, 0, 100);

    public static final ModConfigSpec.BooleanValue PHONE_ENABLED = BUILDER
            .comment("The Phone item and its online marketplace (buy collectibles at market price without a shop).")
            .define("phone.enabled", true);

    public static final ModConfigSpec.IntValue PHONE_OFFERS_PER_DAY = BUILDER
            .comment("How many pieces the online marketplace offers per calendar day (same for all players; takes",
                    "effect with the next day's roll).")
            .defineInRange("phone.offersPerDay", 10, 1, 30);

    public static final ModConfigSpec.DoubleValue PHONE_PRICE_FACTOR = BUILDER
            .comment("Price on the marketplace = value of the day x this factor (1.0 = full market price).")
            .defineInRange("phone.priceFactor", 1.0, 0.01, 10.0);

    public static final ModConfigSpec.IntValue PHONE_SELL_SLOTS = BUILDER
            .comment("How many of their own pieces a player can have listed for sale on the tablet at the same time",
                    "(0 = players cannot sell on the tablet).")
            .defineInRange("phone.sellSlots", 3, 0, 27);

    /**
     * The upper bound is 0.90, so the configured fee can never reach the whole sale price.
     */
    public static final ModConfigSpec.DoubleValue PHONE_SELL_FEE = BUILDER
            .comment("Share of the sale price the marketplace keeps when one of a player's listings sells",
                    "(0.10 = 10 percent).")
            .defineInRange("phone.sellFee", 0.10, 0.0, 0.90);

    public static final ModConfigSpec.DoubleValue PHONE_SELL_MAX_FACTOR = BUILDER
            .comment("The highest asking price, as a multiple of the piece's market value of the day (3.0 = up to",
                    "three times the value).")
            .defineInRange("phone.sellMaxFactor", 3.0, 1.0, 100.0);

    /**
     * Both chances are probabilities bounded to 0..1 and are separate entries, so changing one
     * does not move the other.
     */
    public static final ModConfigSpec.DoubleValue PHONE_SELL_CHANCE_AT_MARKET = BUILDER
            .comment("Chance per calendar day that a listing priced exactly at market value sells (0.5 = every other",
                    "day on average). Shops pay the full value at once, so selling here is a trade of time for the",
                    "chance of a premium, not a better price.")
            .defineInRange("phone.sellChanceAtMarket", 0.5, 0.0, 1.0);

    public static final ModConfigSpec.DoubleValue PHONE_SELL_CHANCE_MAX = BUILDER
            .comment("Chance per day for a listing 30 percent or more under market value (the chance climbs from",
                    "sellChanceAtMarket to this between the market value and 30 percent under it).")
            .defineInRange("phone.sellChanceMax", 0.95, 0.0, 1.0);

    public static final ModConfigSpec.DoubleValue PHONE_SELL_HALVING = BUILDER
            .comment("Above market value the daily chance halves for every this much of the value asked on top",
                    "(0.10 = at +10 percent half, at +20 percent a quarter, at +50 percent about a thirtieth).")
            .defineInRange("phone.sellHalving", 0.10, 0.01, 10.0);

    /**
     * Built last because static fields initialize in source order; an entry defined after this
     * line would not be part of the spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
