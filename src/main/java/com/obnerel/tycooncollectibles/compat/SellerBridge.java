package com.obnerel.tycooncollectibles.compat;

import com.obnerel.tycooncollectibles.TycoonCollectibles;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.value.Valuation;
import com.obnerel.tycooncollectibles.world.Authenticity;
import com.obnerel.tycooncollectibles.world.Issued;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Lets the TCG Packs sellers offer pieces: each piece prices itself through its own
 * curve, and every purchased stack is checked for authenticity on a copy.
 *
 * A piece offered by one seller is held for that seller (up to {@link #KEEP_TICKS}),
 * so no other seller offers it meanwhile, and a purchase walks the same
 * {@link Authenticity#check} gate, so a replica is refused. Each offer is capped by
 * the seller's maximum value.
 *
 * If TCG Packs is absent the bridge does nothing.
 */
public final class SellerBridge {

    /** Same source id as the auction bridge. */
    public static final ResourceLocation MEMORABILIA = AuctionBridge.MEMORABILIA;

    /** Two minecraft days. */
    public static final long KEEP_TICKS = 48000L;

    /**
     * A hold pairs the offered piece id with the overworld tick at which it was offered; that tick
     * is what expiry measures from.
     */
    private record Hold(String id, long since) {}

    /**
     * Keyed by seller, so each seller holds at most one piece and a new offer replaces its
     * previous hold. Every access synchronizes on this map.
     */
    private static final Map<UUID, Hold> HOLDS = new HashMap<>();

    private static boolean registered;

    private SellerBridge() {}

    /** True when the TCG Packs seller API is present to adopt into. */
    public static boolean available() {
        if (ModList.get() == null || !ModList.get().isLoaded("tcgpacks")) return false;
        try {
            // Passing false looks the class up without running its static initializers; the mod
            // check first skips the lookup when TCG Packs is not loaded.
            Class.forName("com.obnerel.tcgpacks.seller.SellerAPI",
                    false, SellerBridge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** The Bridge class is only loaded where the TCG Packs API exists. */
    public static void register() {
        if (!available()) return;
        // Bridge is the only class naming TCG Packs types, so it is first touched here, after
        // available() has confirmed they resolve.
        Bridge.register();
        registered = true;
    }

    public static boolean registered() {
        // Also asks TCG Packs whether a source is registered under MEMORABILIA, not just whether
        // register() ran.
        return registered && available() && Bridge.registered();
    }

    /** A seller offer: one issue of a piece at its price in cents. */
    public record Offer(ItemStack item, long value) {}

    /** Pieces of a sport born by {@code day} and still worth something, priciest last,
     *  cut at {@code level} of the way through the list. */
    public static List<Pieces.Piece> range(String sport, LocalDate day, double level) {
        int d = (int) day.toEpochDay();
        List<Pieces.Piece> out = new ArrayList<>();
        for (Pieces.Piece p : Pieces.get().all()) {
            if (!p.sport().equals(sport)) continue;
            if (d < p.born()) continue;
            if (Valuation.cents(p, d) <= 0) continue;
            out.add(p);
        }
        // Ascending by price with ties broken by id, so identical data always yields the same
        // order and the cut keeps the cheapest pieces.
        out.sort(Comparator.comparingLong((Pieces.Piece p) -> Valuation.cents(p, d))
                .thenComparing(Pieces.Piece::id));
        if (out.isEmpty() || level <= 0) return List.of();
        // Level is clamped to 1 and the count to at least one piece. With 10 pieces and level
        // 0.25, ceil(2.5) keeps the 3 cheapest. The 1e-9 keeps a product that should be whole but
        // lands a hair above it from rounding up one extra.
        int reach = Math.max(1, Math.min(out.size(), (int) Math.ceil(Math.min(1.0, level) * out.size() - 1e-9)));
        return List.copyOf(out.subList(0, reach));
    }

    /**
     * The seller's next piece: a random one in reach, not issued, not taken, not held
     * by any seller, and worth at most {@code maxValue} cents. Held for {@code seller}
     * the moment it is offered.
     */
    public static Offer offer(MinecraftServer server, String sport, LocalDate day, double level,
                              long maxValue, RandomSource random, UUID seller, Set<String> taken) {
        // Read once, so stale-hold expiry and the new hold use the same tick.
        long now = now(server);
        int d = (int) day.toEpochDay();
        Issued issued = Issued.of(server);
        List<Pieces.Piece> pool = new ArrayList<>();
        for (Pieces.Piece p : range(sport, day, level)) {
            if (issued.has(p.id())) continue;
            if (taken.contains(p.id())) continue;
            // Any holder counts, including this seller, so the piece it offered last is not
            // offered again while held.
            if (heldBy(p.id(), now) != null) continue;
            if (Valuation.cents(p, d) > maxValue) continue;
            pool.add(p);
        }
        // Null means no offer; Bridge passes it through unchanged.
        if (pool.isEmpty()) return null;
        Pieces.Piece p = pool.get(random.nextInt(pool.size()));
        synchronized (HOLDS) { HOLDS.put(seller, new Hold(p.id(), now)); }
        return new Offer(CollectibleItem.of(p), Valuation.cents(p, d));
    }

    /** Identity key for a stack: the piece id. */
    public static String key(ItemStack stack) {
        Pieces.Piece p = CollectibleItem.piece(stack);
        return p == null ? null : p.id();
    }

    /** Price of a stack at the given day, or -1 if it is no piece. */
    public static long value(LocalDate day, ItemStack stack) {
        Pieces.Piece p = CollectibleItem.piece(stack);
        return p == null ? -1 : CollectibleItem.cents(stack, p, (int) day.toEpochDay());
    }

    /**
     * Carry out a purchase: do not sell a piece that is held by another seller,
     * and refuse replicas.
     *
     * @return the stack to hand over, or {@link ItemStack#EMPTY} to refuse
     */
    public static ItemStack sold(MinecraftServer server, UUID seller, ItemStack item, ServerPlayer buyer) {
        Pieces.Piece p = CollectibleItem.piece(item);
        long now = now(server);
        Hold mine;
        // Removed before any check, so a refused purchase still frees this seller's hold.
        synchronized (HOLDS) { mine = HOLDS.remove(seller); }
        if (p == null || Authenticity.isReplica(item)) return ItemStack.EMPTY;
        if (Issued.of(server).has(p.id())) return ItemStack.EMPTY;
        UUID other = heldBy(p.id(), now);
        // The seller's own hold is already gone, so a non-null holder is another seller. The sale
        // is refused unless this seller's removed hold was for the same piece.
        if (other != null && (mine == null || !mine.id().equals(p.id()))) return ItemStack.EMPTY;
        // The check runs on a copy; the caller's stack is left untouched and only the checked copy
        // is handed over.
        ItemStack out = item.copy();
        if (Authenticity.check(out, server, buyer, null, now) == Authenticity.Result.REPLICA) {
            return ItemStack.EMPTY;
        }
        return out;
    }

    /** Free the seller's hold so the piece can be offered again. */
    public static void released(UUID seller) {
        synchronized (HOLDS) { HOLDS.remove(seller); }
    }

    /** True while some seller holds the id. */
    public static boolean held(String id, MinecraftServer server) {
        return heldBy(id, now(server)) != null;
    }

    /** Clear every hold. */
    public static void clear() {
        synchronized (HOLDS) { HOLDS.clear(); }
    }

    /** The seller currently holding {@code id}, expiring stale holds as it looks. */
    private static UUID heldBy(String id, long now) {
        synchronized (HOLDS) {
            // Holds older than KEEP_TICKS are dropped, as are holds stamped later than now, which
            // happens when game time has moved backwards.
            HOLDS.values().removeIf(h -> now - h.since() > KEEP_TICKS || now < h.since());
            for (Map.Entry<UUID, Hold> e : HOLDS.entrySet()) {
                if (e.getValue().id().equals(id)) return e.getKey();
            }
        }
        return null;
    }

    /** Overworld game time, in ticks. */
    private static long now(MinecraftServer server) {
        // The overworld clock is used so every dimension measures holds on one timeline.
        return server.overworld().getGameTime();
    }

    /** The TCG Packs vocabulary, named only here so the rest of the mod stays clean
     *  where the module is absent. */
    private static final class Bridge {

        static void register() {
            com.obnerel.tcgpacks.seller.SellerAPI.register(MEMORABILIA,
                    new com.obnerel.tcgpacks.seller.SellerAPI.Source() {

                @Override
                public com.obnerel.tcgpacks.seller.SellerAPI.Offer offer(
                        com.obnerel.tcgpacks.seller.SellerAPI.Request r) {
                    Offer o = SellerBridge.offer(r.server(), r.sport(), r.day(), r.level(),
                            r.maxValue(), r.random(), r.seller(), r.taken());
                    return o == null ? null
                            : new com.obnerel.tcgpacks.seller.SellerAPI.Offer(o.item(), o.value());
                }

                public String key(ItemStack stack) {
                    return SellerBridge.key(stack);
                }

                public long value(LocalDate day, ItemStack stack) {
                    return SellerBridge.value(day, stack);
                }

                public ItemStack sold(MinecraftServer server, UUID seller, ItemStack item,
                                      ServerPlayer buyer) {
                    return SellerBridge.sold(server, seller, item, buyer);
                }

                @Override
                public void released(MinecraftServer server, UUID seller, ItemStack item) {
                    SellerBridge.released(seller);
                }
            });
            TycoonCollectibles.LOGGER.info("Tycoon Collectibles: pieces registered with the TCG Packs sellers");
        }

        static boolean registered() {
            return com.obnerel.tcgpacks.seller.SellerAPI.source(MEMORABILIA) != null;
        }
    }
}
