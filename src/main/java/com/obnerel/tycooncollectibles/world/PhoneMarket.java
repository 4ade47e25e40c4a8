package com.obnerel.tycooncollectibles.world;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncollectibles.Config;
import com.obnerel.tycooncollectibles.TycoonCollectibles;
import com.obnerel.tycooncollectibles.api.phone.PhoneAPI;
import com.obnerel.tycooncollectibles.compat.Lots;
import com.obnerel.tycooncollectibles.compat.RetailBridge;
import com.obnerel.tycooncollectibles.compat.SellerBridge;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModItems;
import com.obnerel.tycooncollectibles.value.PieceText;
import com.obnerel.tycooncollectibles.value.Valuation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.DoubleSupplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The phone's market. Each day a slate of memorabilia pieces is dealt from the
 * dated {@link Lots lineup}, seeded by the world seed, so every player sees the
 * same offers. The slate and the per-offer bought counts persist in this
 * {@link SavedData} on the overworld, so a restart mid-day does not re-roll the
 * day's slate.
 *
 * <h3>Sources</h3>
 * Purchases go through every registered {@link PhoneAPI} {@code Provider}; the
 * memorabilia line is this class's own. The price is charged to the buyer's
 * balance first and refunded if the provider delivers nothing.
 *
 * <h3>Selling</h3>
 * Player listings live here too: {@link #rollTo} draws each listing's chance once
 * per day against {@link SellChance}, so one listing is never sold twice. A sale
 * pays the seller's account minus the fee and tells them if they are online.
 */
public final class PhoneMarket extends SavedData {

    public static final String NAME = "tycooncollectibles_phone";
    /** Sink tag for every purchase. */
    public static final String SINK = "tycooncollectibles:phone";

    /** The provider id memorabilia registers as, and the one an untagged purchase
     *  means. */
    public static final ResourceLocation MEMORABILIA =
            ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "memorabilia");

    /** Ledger source for a sold player listing. */
    public static final String SALE_SOURCE = "tycooncollectibles:phone_sale";

    public static final class Listing {
        private final int id;
        private final UUID seller;
        private final String account;
        private final ItemStack stack;
        private final long price;
        private final int listedDay;
        private int rolledDay; // last day whose chance was drawn; equals listedDay until
        // then, so nothing is ever drawn for the day it went up

        Listing(int id, UUID seller, String account, ItemStack stack, long price, int listedDay, int rolledDay) {
            this.id = id;
            this.seller = seller;
            this.account = account;
            this.stack = stack;
            this.price = price;
            this.listedDay = listedDay;
            this.rolledDay = rolledDay;
        }

        public int id() { return id; }

        public UUID seller() { return seller; }

        /**
         * Hands out a copy, so callers cannot change the item that is held.
         */
        public ItemStack stack() { return stack.copy(); }

        public long price() { return price; }

        public int listedDay() { return listedDay; }

        public int rolledDay() { return rolledDay; }
    }

    /** A settled listing. */
    public record Sale(UUID seller, ItemStack stack, long price, long net, int day) {}

    /** Outcome of a purchase, listing or withdrawal. */
    public enum Result { BOUGHT, NO_MONEY, INVENTORY_FULL, GONE, DISABLED, LISTED, WITHDRAWN, NOT_SELLABLE, NO_SLOTS, BAD_PRICE }

    /** One card as the phone shows it: memorabilia's own projection of a piece. */
    public record Offer(Pieces.Piece piece, long price, boolean available) {}

    /** One line as a purchase sees it: the provider's own offer, its charged price,
     *  and how much it still has to give today. */
    public record Line(ResourceLocation provider, PhoneAPI.Offer offer, long price, int remaining) {}

    private int day = Integer.MIN_VALUE;

    private final List<String> offers = new ArrayList<>();

    /** Bought count per offer key for the current day; cleared when a new day is
     *  rolled. */
    private final Map<String, Integer> bought = new LinkedHashMap<>();

    private final List<Listing> listings = new ArrayList<>();
    private final List<Sale> sales = new ArrayList<>();
    private int nextListing = 1;

    /** The roll of the dice; live play rolls, tests pin it. */
    private DoubleSupplier dice;

    public PhoneMarket() {
        // Every instance, including a loaded one, gets its own unseeded dice.
        this.dice = new Random()::nextDouble;
    }

    private static final class Memorabilia implements PhoneAPI.Provider {

        @Override
        public Component name() {
            return Component.translatable("tycooncollectibles.phone.tab.memorabilia");
        }

        @Override
        public ItemStack icon() {
            return new ItemStack(ModItems.PHONE.get());
        }

        @Override
        public Component groupLabel() {
            return Component.translatable("tycooncollectibles.phone.filter.sport");
        }

        @Override
        public List<PhoneAPI.Offer> offers(MinecraftServer server, int day) {
            PhoneMarket market = of(server);
            market.ensure(server, day);
            // Stock is 1 while the piece is still free and 0 otherwise, so lines() reports it as
            // sold through as soon as it is issued or held elsewhere.
            List<PhoneAPI.Offer> out = new ArrayList<>();
            java.time.LocalDate today = java.time.LocalDate.ofEpochDay(day);
            for (String id : market.offers) {
                Pieces.Piece p = Pieces.get().piece(id);
                if (p == null) continue;
                boolean free = !Issued.of(server).has(id) && !SellerBridge.held(id, server);
                List<Component> details = PieceText.dossier(p, today);
                out.add(new PhoneAPI.Offer(id, CollectibleItem.of(p),
                        Component.translatable(p.key()),
                        Component.translatable("tycooncollectibles.tip.event",
                                Component.translatable(p.key() + ".event"),
                                com.obnerel.tycooncalendar.api.CalendarAPI.formatShort(p.event())),
                        Component.translatable("item.tycooncollectibles." + p.type()),
                        Valuation.cents(p, day), free ? 1 : 0,
                        details.subList(Math.min(1, details.size()), details.size()),
                        Component.translatable("tycooncollectibles.sport." + p.sport()),
                        Component.empty()));
            }
            // Orders by price, then by id, so equal prices still list in a stable order.
            out.sort((a, b) -> a.price() != b.price()
                    ? Long.compare(a.price(), b.price()) : a.id().compareTo(b.id()));
            return out;
        }

        @Override
        public ItemStack deliver(MinecraftServer server, Player player, PhoneAPI.Offer offer, int quantity) {
            Pieces.Piece p = Pieces.get().piece(offer.id());
            // Checks again at delivery time, because the piece may have been issued between
            // listing and buying. EMPTY makes buy refund.
            if (p == null || Issued.of(server).has(p.id()) || SellerBridge.held(p.id(), server)) {
                return ItemStack.EMPTY;
            }
            ItemStack stack = CollectibleItem.of(p);
            Authenticity.check(stack, server, player, null,
                    server.overworld().getGameTime());
            return stack;
        }
    }

    public static PhoneMarket of(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(PhoneMarket::new, PhoneMarket::load, null), NAME);
    }

    /** Register the memorabilia line with the phone. */
    public static void registerProvider() {
        PhoneAPI.register(MEMORABILIA, new Memorabilia());
    }

    // --- pricing ---

    /** The phone's price of a piece on a day: its valuation run through
     *  {@link #charge}. */
    public static long price(Pieces.Piece piece, int day) {
        return charge(Valuation.cents(piece, day));
    }

    /** A ledger rate scaled by the configured phone price factor, never below 1. */
    public static long charge(long cents) {
        // Rounds half up and never goes below 1, so even a zero valuation or a zero factor charges
        // something. Example: 250 cents at factor 1.2 charges 300.
        return Math.max(1, Math.round(cents * Config.PHONE_PRICE_FACTOR.get()));
    }

    // --- the dated lineup ---

    /** Deal {@code count} ids from a sorted copy of {@code pool}, seeded by
     *  {@code seed} and {@code day}. Sorting first makes the deal independent of
     *  the order the pool came in. */
    public static List<String> pick(List<String> pool, long seed, int day, int count) {
        List<String> sorted = new ArrayList<>(pool);
        // Sorting comes first, so the same day's pool always yields the same deal whatever its
        // incoming order.
        java.util.Collections.sort(sorted); // the deal depends on the day's pool, not the order it came in
        return PhoneAPI.pick(sorted, seed, day, count);
    }

    /**
     * Rolls the slate at most once per day. The stored day makes a restart on the same day keep
     * the slate and its bought counts. Any other day deals again from the overworld seed and that
     * day, so every call for one day gets the same ids. It clears the bought counts because those
     * belong to the old slate.
     */
    private void ensure(MinecraftServer server, int day) {
        if (this.day == day) return;
        List<String> pool = new ArrayList<>();
        for (Pieces.Piece p : Lots.available(java.time.LocalDate.ofEpochDay(day)))
            pool.add(p.id());
        this.day = day;
        offers.clear();
        offers.addAll(pick(pool, server.overworld().getSeed(), day,
                Config.PHONE_OFFERS_PER_DAY.get()));
        bought.clear();
        setDirty();
    }

    /**
     * Memorabilia keys are the bare piece id, which is the form stillThere looks up. Other
     * providers are keyed as "provider|id", so the same id from two providers never shares a
     * count.
     */
    private static String key(ResourceLocation provider, String id) {
        return MEMORABILIA.equals(provider) ? id : provider + "|" + id;
    }

    private int boughtCount(ResourceLocation provider, String id) {
        return bought.getOrDefault(key(provider, id), 0);
    }

    /**
     * A piece counts as gone once it is bought here today, issued, or held through the seller
     * bridge.
     */
    private boolean stillThere(MinecraftServer server, String id) {
        return boughtCount(MEMORABILIA, id) == 0 && !Issued.of(server).has(id)
            && !SellerBridge.held(id, server);
    }

    // --- the shopfront ---

    /** Today's line-up for {@code day}, cheapest first, each flagged by whether
     *  it is still available, rolling the day's list if this is the first ask. */
    public List<Offer> offers(MinecraftServer server, int day) {
        ensure(server, day);
        List<Offer> out = new ArrayList<>();
        for (String id : offers) {
            Pieces.Piece p = Pieces.get().piece(id);
            if (p != null) out.add(new Offer(p, price(p, day), stillThere(server, id)));
        }
        out.sort((a, b) -> a.price() != b.price()
                ? Long.compare(a.price(), b.price()) : a.piece().id().compareTo(b.piece().id()));
        return out;
    }

    /** Every line's offers for {@code day}: charged at the phone's rate, capped at
     *  the configured count or the provider's own size (at most 200), skipping a
     *  provider that throws (one broken line never stops the shelf), and
     *  {@code remaining} already reduced by what this world has bought. */
    public List<Line> lines(MinecraftServer server, int day) {
        ensure(server, day);
        List<Line> out = new ArrayList<>();
        for (ResourceLocation id : PhoneAPI.providers()) {
            PhoneAPI.Provider provider = PhoneAPI.provider(id);
            if (provider == null) continue;
            // Starts from the configured count. A provider's own positive maxOffers replaces it,
            // capped at MAX_OFFERS. If maxOffers throws or cannot be linked, the configured count
            // stays.
            int limit = Config.PHONE_OFFERS_PER_DAY.get();
            try {
                int own = provider.maxOffers();
                if (own > 0) limit = Math.min(own, PhoneAPI.MAX_OFFERS);
            } catch (RuntimeException | LinkageError ignored) {}
            List<PhoneAPI.Offer> list;
            try {
                list = provider.offers(server, day);
            } catch (RuntimeException ex) {
                TycoonCollectibles.LOGGER.warn("Phone: provider {} failed to list its offers", id, ex);
                continue;
            }
            int n = 0;
            for (PhoneAPI.Offer o : list) {
                // Keeps the first {@code limit} offers in the provider's own order. A limit of 0
                // keeps none.
                if (n++ >= limit) break;
                // Example: stock 3 with 5 already bought today gives 0, never a negative number.
                // UNLIMITED is passed through untouched.
                int remaining = o.stock() == PhoneAPI.Offer.UNLIMITED ? PhoneAPI.Offer.UNLIMITED
                        : Math.max(0, o.stock() - boughtCount(id, o.id()));
                out.add(new Line(id, o, charge(o.price()), remaining));
            }
        }
        return out;
    }

    /** Buy a memorabilia offer. */
    public Result buy(MinecraftServer server, Player player, String id, int day) {
        return buy(server, player, MEMORABILIA, id, day);
    }

    /**
     * Buy {@code id} from {@code providerId} for {@code player} on the shown
     * {@code day}: check, charge, then have the provider deliver, and only then
     * remember the purchase. A failed or empty delivery is refunded.
     */
    public Result buy(MinecraftServer server, Player player,
                      ResourceLocation providerId, String id, int day) {
        if (!Config.PHONE_ENABLED.get()) return Result.DISABLED;

        // Looks up a fresh line, so the price and remaining stock are those at purchase time, not
        // whatever the caller was shown.
        Line line = null;
        for (Line l : lines(server, day))
            if (l.provider().equals(providerId) && l.offer().id().equals(id)) { line = l; break; }
        PhoneAPI.Provider p = PhoneAPI.provider(providerId);
        if (line == null || p == null || line.remaining() <= 0)
            return Result.GONE; // the line moved on, changed hands, or is sold through

        // The slot is checked before any money moves, so the delivered stack has somewhere to go.
        if (player.getInventory().getFreeSlot() < 0) return Result.INVENTORY_FULL;
        long price = line.price();
        var account = MoneyAPI.accountOf(player);
        if (MoneyAPI.balance(server, account) < price) return Result.NO_MONEY;
        // The withdrawal can still fail after the balance check, and that failure is treated the
        // same way.
        if (!MoneyAPI.withdraw(server, account, price, SINK).success()) return Result.NO_MONEY;

        // The money has moved; a delivery that fails or yields nothing gives it back.
        ItemStack stack = ItemStack.EMPTY;
        try {
            // Asks for exactly one unit. A throwing provider falls through to the refund below.
            stack = p.deliver(server, player, line.offer(), 1);
        } catch (RuntimeException ex) {
            TycoonCollectibles.LOGGER.warn("Phone: provider {} failed to deliver {}", providerId, id, ex);
        }
        if (stack == null || stack.isEmpty()) {
            MoneyAPI.refund(server, account, price);
            MoneyAPI.sync(server, account);
            return Result.GONE;
        }
        // The purchase is counted only after a real delivery, so a refunded attempt uses up no
        // stock.
        bought.merge(key(providerId, id), 1, Integer::sum);
        setDirty();
        if (!player.getInventory().add(stack))
            player.drop(stack, false); // reserved a slot up top; belt and braces anyway
        MoneyAPI.sync(server, account);
        return Result.BOUGHT;
    }

    // --- the secondhand floor ---

    /** Only items the retail module has a key for may be listed. */
    public static boolean sellable(ItemStack stack) {
        return !stack.isEmpty()
                && RetailBridge.key(stack) != null;
    }

    /** The market price of a piece item on {@code day}, or -1 where the stack is no
     *  piece. Never negative otherwise. */
    public static long market(ItemStack stack, int day) {
        Pieces.Piece p = CollectibleItem.piece(stack);
        // A non-piece gives -1. maxPrice then clamps that to 1, so such an item can only be listed
        // at a price of 1.
        return p == null ? -1 : Math.max(0, CollectibleItem.cents(stack, p, day));
    }

    /** {@code seller}'s standing listings, oldest first. */
    public List<Listing> listings(UUID seller) {
        List<Listing> out = new ArrayList<>();
        for (Listing l : listings) if (l.seller.equals(seller)) out.add(l);
        return out;
    }

    /** The whole board, oldest first, read-only. */
    public List<Listing> listings() {
        return java.util.Collections.unmodifiableList(listings);
    }

    public List<Sale> sales(UUID seller) {
        List<Sale> out = new ArrayList<>();
        for (Sale s : sales) if (s.seller().equals(seller)) out.add(s);
        return out;
    }

    /** Put one item from {@code slot} of {@code player}'s inventory up for sale at
     *  {@code price}, taking it out of the inventory. */
    public Result list(MinecraftServer server, Player player, int slot, long price, int day) {
        if (!Config.PHONE_ENABLED.get()) return Result.DISABLED;
        SellChance.Rule rule = SellChance.Rule.fromConfig();
        if (rule.slots() <= 0) return Result.DISABLED;
        // Only the main inventory list is accepted; any index outside it is refused.
        if (slot < 0 || slot >= player.getInventory().items.size()) return Result.NOT_SELLABLE;
        ItemStack stack = player.getInventory().getItem(slot);
        if (!sellable(stack)) return Result.NOT_SELLABLE;
        // The slot limit counts only this player's standing listings. Sold or withdrawn ones free
        // a slot.
        if (listings(player.getUUID()).size() >= rule.slots()) return Result.NO_SLOTS;
        long market = market(stack, day);
        if (price < 1 || price > rule.maxPrice(market)) return Result.BAD_PRICE;

        // The single item is copied before the shrink, because shrinking the last item empties
        // this same stack.
        ItemStack held = stack.copyWithCount(1);
        stack.shrink(1);
        player.getInventory().setChanged();
        // The account is stored as text when the item is listed, so the sale pays that account
        // later. rolledDay starts at the listing day, so the first draw is for the next day.
        listings.add(new Listing(nextListing++, player.getUUID(),
                MoneyAPI.accountOf(player).toString(), held, price, day, day));
        setDirty();
        return Result.LISTED;
    }

    /** Take one of the player's standing listings back; the item returns whole. */
    public Result withdraw(MinecraftServer server, Player player, int id) {
        Listing found = null;
        // Only the seller can take a listing back. Anyone else gets GONE.
        for (Listing l : listings)
            if (l.id == id && l.seller.equals(player.getUUID())) { found = l; break; }
        if (found == null) return Result.GONE;
        if (player.getInventory().getFreeSlot() < 0) return Result.INVENTORY_FULL;
        ItemStack back = found.stack.copy();
        if (!player.getInventory().add(back)) return Result.INVENTORY_FULL; // reserved above
        // The listing is removed only after the item is back in the inventory, so a failed add
        // leaves it standing.
        listings.remove(found);
        setDirty();
        return Result.WITHDRAWN;
    }

    // --- the street: the sale day ---

    /** Every 100 ticks, rolls the standing listings up to today. */
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Example: at 20 ticks a second this runs every 5 seconds. rollTo is idempotent, so
        // repeats within a day draw nothing new.
        if (server.getTickCount() % 100 != 0) return;
        PhoneMarket market = of(server);
        if (market.listings.isEmpty()) return; // an empty board has nothing to roll; keep the tick cheap
        market.rollTo(server, (int) com.obnerel.tycooncalendar.api.CalendarAPI.today(server).toEpochDay());
    }

    /** Replace the dice (tests pin the rolls). */
    public void dice(DoubleSupplier dice) { this.dice = dice; }

    /**
     * Draw every standing listing's chance for each day it has not yet been drawn,
     * through {@code today}, oldest listing first, one sale per listing per call,
     * capped at 30 days per listing. Idempotent for a given {@code today}: rolled
     * days only move forward, so a day counts exactly once however often it is asked.
     */
    public int rollTo(MinecraftServer server, int today) {
        int sold = 0;
        SellChance.Rule rule = SellChance.Rule.fromConfig();
        // Iterates over a copy because sell removes the listing from {@code listings}.
        for (Listing l : new ArrayList<>(listings)) {
            int steps = 0;
            // Example: listed on day 10 with today 12, it draws for days 11 and 12. A listing 100
            // days behind draws 30 days and then jumps to today.
            while (l.rolledDay < today && steps++ < 30) {
                l.rolledDay++;
                setDirty();
                // Each day is priced against that day's market, not today's.
                double chance = rule.chance(l.price, market(l.stack, l.rolledDay));
                // nextDouble lies in [0, 1), so a chance of 0 never sells and a chance of 1 always
                // does.
                if (dice.getAsDouble() < chance) {
                    sell(server, l, rule, l.rolledDay);
                    sold++;
                    break; // gone; this listing's days are done
                }
            }
            // The catch-up cap cannot leave a listing's rolling frozen in the past,
            // or every future day would be eaten by the loop above: skip ahead.
            if (l.rolledDay < today && listings.contains(l)) l.rolledDay = today;
        }
        return sold;
    }

    private void sell(MinecraftServer server, Listing l, SellChance.Rule rule, int day) {
        long net = rule.net(l.price);
        var account = parseAccount(l.account, l.seller);
        MoneyAPI.deposit(server, account, net, SALE_SOURCE);
        MoneyAPI.sync(server, account);
        RetailBridge.sold(server, l.stack); // report the sale to the retail module
        listings.remove(l);
        // Sales are kept newest first, which the trim below depends on.
        sales.add(0, new Sale(l.seller, l.stack.copy(), l.price, net, day));
        // Keep only the newest HISTORY sales per seller.
        int kept = 0;
        // Walking from the newest, this removes the 21st and older sales of this seller only.
        // Other sellers keep their history.
        for (java.util.Iterator<Sale> it = sales.iterator(); it.hasNext(); ) {
            if (it.next().seller().equals(l.seller) && ++kept > HISTORY) it.remove();
        }
        setDirty();
        // An offline seller is still paid; only the message and the refresh are skipped.
        ServerPlayer online = server.getPlayerList().getPlayer(l.seller);
        if (online != null) {
            online.sendSystemMessage(Component.translatable("tycooncollectibles.phone.sold_msg",
                    l.stack.getHoverName(), MoneyAPI.format(net)));
            com.obnerel.tycooncollectibles.network.PhoneNetwork.refresh(online);
        }
    }

    /** The stored account id, or the seller's own account when it no longer parses. */
    private static com.obnerel.money.api.AccountId parseAccount(String s, UUID seller) {
        try { return com.obnerel.money.api.AccountId.parse(s); }
        catch (RuntimeException ex) { return com.obnerel.money.api.AccountId.ofPlayer(seller); }
    }

    private static final int HISTORY = 20;

    /** Clears all phone state. */
    public void reset() {
        // MIN_VALUE cannot match a real day, so the next ask deals a fresh slate.
        day = Integer.MIN_VALUE;
        offers.clear();
        bought.clear();
        listings.clear();
        sales.clear();
        nextListing = 1;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("day", day);
        ListTag o = new ListTag();
        offers.forEach(id -> o.add(net.minecraft.nbt.StringTag.valueOf(id)));
        tag.put("offers", o);
        ListTag b = new ListTag();
        // Each unit bought is written as one repeated key. Example: a key bought 3 times is
        // written as three entries. load merges them back into a count.
        bought.forEach((k, n) -> { for (int i = 0; i < n; i++) b.add(net.minecraft.nbt.StringTag.valueOf(k)); });
        tag.put("bought", b);
        ListTag ls = new ListTag();
        for (Listing l : listings) {
            CompoundTag t = new CompoundTag();
            t.putInt("id", l.id);
            t.putUUID("seller", l.seller);
            t.putString("account", l.account);
            t.put("stack", l.stack.save(registries));
            t.putLong("price", l.price);
            t.putInt("listed", l.listedDay);
            t.putInt("rolled", l.rolledDay);
            ls.add(t);
        }
        tag.put("listings", ls);
        tag.putInt("nextListing", nextListing);
        ListTag ss = new ListTag();
        for (Sale s : sales) {
            CompoundTag t = new CompoundTag();
            t.putUUID("seller", s.seller());
            t.put("stack", s.stack().save(registries));
            t.putLong("price", s.price());
            t.putLong("net", s.net());
            t.putInt("day", s.day());
            ss.add(t);
        }
        tag.put("sales", ss);
        return tag;
    }

    public static PhoneMarket load(CompoundTag tag, HolderLookup.Provider registries) {
        PhoneMarket m = new PhoneMarket();
        // No saved day means no slate was rolled yet: MIN cannot match today, so
        // the next ask rolls one.
        m.day = tag.contains("day") ? tag.getInt("day") : Integer.MIN_VALUE;
        ListTag o = tag.getList("offers", Tag.TAG_STRING);
        for (int i = 0; i < o.size(); i++) m.offers.add(o.getString(i));
        ListTag b = tag.getList("bought", Tag.TAG_STRING);
        for (int i = 0; i < b.size(); i++) m.bought.merge(b.getString(i), 1, Integer::sum);
        ListTag ls = tag.getList("listings", Tag.TAG_COMPOUND);
        for (int i = 0; i < ls.size(); i++) {
            CompoundTag t = ls.getCompound(i);
            // An entry without a seller cannot be paid, so it is skipped.
            if (!t.hasUUID("seller")) continue;
            ItemStack stack = ItemStack.parse(registries, t.getCompound("stack")).orElse(ItemStack.EMPTY);
            if (stack.isEmpty()) {
                // An item that can no longer be read: drop the listing loudly
                // rather than sell nothing.
                TycoonCollectibles.LOGGER.warn("Phone: listing {} lost its item, dropped", t.getInt("id"));
                continue;
            }
            m.listings.add(new Listing(t.getInt("id"), t.getUUID("seller"), t.getString("account"), stack,
                    t.getLong("price"), t.getInt("listed"), t.getInt("rolled")));
        }
        // A missing counter reads as 0 and becomes 1. Taking the highest loaded id plus one keeps
        // new ids from colliding with loaded listings.
        m.nextListing = Math.max(tag.getInt("nextListing"), 1);
        for (Listing l : m.listings) m.nextListing = Math.max(m.nextListing, l.id + 1);
        ListTag ss = tag.getList("sales", Tag.TAG_COMPOUND);
        for (int i = 0; i < ss.size(); i++) {
            CompoundTag t = ss.getCompound(i);
            if (!t.hasUUID("seller")) continue;
            // An unreadable sale item is kept as EMPTY. History is shown but never paid out again.
            ItemStack stack = ItemStack.parse(registries, t.getCompound("stack")).orElse(ItemStack.EMPTY);
            m.sales.add(new Sale(t.getUUID("seller"), stack, t.getLong("price"),
                    t.getLong("net"), t.getInt("day")));
        }
        return m;
    }
}
