/*
 * Uses the phone as a player would: each test starts a host whose player holds the phone and has a
 * given balance, opens the screen by using the item, and drives it through PhoneScreen calls and
 * layout clicks. After each step, shows paints a frame and checks its drawn text, while balance,
 * inventory and messages are read on the server side. The calendar start is fixed before each test
 * and restored after it, so offers and sale days depend only on ticks. Config values are changed
 * during tests to shape offers, fees, slots and sale chances.
 */
package com.obnerel.tycooncollectibles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.api.phone.PhoneAPI;
import com.obnerel.tycooncollectibles.client.phone.PhoneScreen;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModComponents;
import com.obnerel.tycooncollectibles.registry.ModItems;
import com.obnerel.tycooncollectibles.world.Issued;
import com.obnerel.tycooncollectibles.world.PhoneMarket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.host.Host;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The phone, used as a player does: held and used, driven through its screen, over the payloads both ways. */
class PhoneTest {
    /**
     * The calendar start day; its epoch day number is what the offer lists are asked for.
     */
    static final LocalDate DAY = LocalDate.parse("2026-10-03");
    /**
     * The id under which the extra shop line from odds is registered and later unregistered.
     */
    static final ResourceLocation ODDS = ResourceLocation.fromNamespaceAndPath("oddsmod", "odds");

    @TempDir
    Path run;

    @BeforeEach
    void calendar() {
        CalendarAPI.setStart(DAY);
    }

    @AfterEach
    void calendarBack() { // the stand-in's default
        // Restores the start from the system property when it is set, otherwise from today's date.
        CalendarAPI.setStart(LocalDate.parse(System.getProperty("tycooncalendar.start", LocalDate.now().toString())));
    }

    @Test
    void usingThePhoneOpensTodaysOffers() {
        // 1_234_56 cents is shown as $1,234.56.
        try (Host host = start(run, 1_234_56)) {
            open(host);
            // Date, balance, and the day's memorabilia line, every offer at its price, cheapest first.
            List<String> f = shows("Oct 3, 2026", "$1,234.56", "Memorabilia", "Today's offers", "10 results");
            // The prices drawn on screen must match the provider's offers for the same day in the
            // provider's own order, each formatted the same way.
            assertEquals(PhoneAPI.provider(PhoneMarket.MEMORABILIA).offers(host.server(), (int) DAY.toEpochDay())
                    .stream().map(o -> MoneyAPI.format(o.price())).toList(), prices(f));
        }
    }

    @Test
    void buyingPaysForTheSerialPieceAndSellsItOut() {
        try (Host host = start(run, 100)) {
            ServerPlayer p = host.player();
            PhoneScreen s = open(host);
            String cheapest = prices(shows()).get(0);
            // 100 cents is below the cheapest price, so the purchase is refused.
            buy(s, 0); // too little money: refused, nothing moves
            shows("Purchase failed", "You do not have enough money.");
            assertEquals(100, balance(p));
            assertTrue(p.getInventory().items.stream().noneMatch(st -> CollectibleItem.piece(st) != null));

            // Adds exactly the cheapest price, so a successful purchase leaves the original 100
            // cents.
            deposit(p, cents(cheapest));
            buy(s, 0);
            List<String> f = shows("Purchase complete");
            assertTrue(f.stream().anyMatch(t -> t.startsWith("You bought ") && t.endsWith(" for " + cheapest + ".")));
            assertEquals(100, balance(p), "exactly the price left the account");
            ItemStack piece = p.getInventory().items.stream()
                    .filter(st -> CollectibleItem.piece(st) != null).findFirst().orElseThrow();
            String serial = piece.get(ModComponents.SERIAL.get());
            assertNotNull(serial, "a real piece carries its serial");
            // The stack's serial must equal the one Issued records for that piece id on this
            // server.
            assertEquals(Issued.of(host.server()).serial(CollectibleItem.piece(piece).id()), serial);

            // A second player, on his own client, finds it sold out that day.
            ServerPlayer alex = new ServerPlayer(host.server(), host.server().overworld(), UUID.randomUUID(), "Alex");
            host.server().getPlayerList().placeNewPlayer(alex);
            // Switches the client to Alex, so the screen checks below read Alex's view.
            Minecraft.start(run, host.server(), alex);
            alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PHONE.get()));
            deposit(alex, 100_000_000L);
            alex.getMainHandItem().use(alex.level(), alex, InteractionHand.MAIN_HAND);
            PhoneScreen a = assertInstanceOf(PhoneScreen.class, Minecraft.getInstance().screen);
            // The same cheapest offer is still listed first, now marked sold out.
            assertEquals(cheapest, prices(shows("Sold out")).get(0));
            buy(a, 0);
            assertFalse(shows().contains("Purchase complete"));
        }
    }

    @Test
    void listingWithdrawingAndTheDailySale() {
        try (Host host = start(run, 0)) {
            ServerPlayer p = host.player();
            // Sure sales at or below market, so the day's roll is certain.
            Config.PHONE_SELL_CHANCE_AT_MARKET.set(1.0);
            Config.PHONE_SELL_CHANCE_MAX.set(1.0);
            ItemStack jersey = CollectibleItem.of(Pieces.get().piece("derby_jersey_1994"));
            String name = jersey.getHoverName().getString();
            p.getInventory().items.set(5, jersey.copy());
            PhoneScreen s = open(host);
            s.showPage("SELL");
            // Reads the market price in cents from the text that starts with "Market $".
            long market = money(shows(name, "List"), "Market $");

            s.showList(0);
            s.applyPreset(2); // x1.1
            s.confirmListing();
            // Asking price is market times 1.1, rounded; for a market of 1,000 cents it is 1,100
            // cents.
            String asked = MoneyAPI.format(Math.round(market * 1.1));
            shows("Listed " + name + " for " + asked + ".", "Asking " + asked, "1 of 3 slots");
            assertEquals(0, count(p, jersey), "listed piece left the inventory");
            s.withdrawListing(0);
            shows("Withdrew " + name + ".", "0 of 3 slots");
            assertEquals(1, count(p, jersey));

            s.showList(0);
            s.applyPreset(0); // x0.9
            s.confirmListing();
            // The second listing asks 0.9 of market, rounded.
            long price = Math.round(market * 0.9);
            assertEquals(0, count(p, jersey));
            host.tick(200); // nothing sells on the day it went up
            shows("1 of 3 slots", "Nothing sold yet.");
            assertEquals(0, balance(p));

            // Together with the 200 ticks above, this makes 24,000 ticks since the listing went
            // up.
            host.tick(24_000 - 200); // the next calendar day
            // Net is the price minus the 10 % fee, rounded; a 1,000-cent sale pays 900 cents.
            String net = MoneyAPI.format(price - Math.round(price * 0.10));
            assertEquals(net, MoneyAPI.format(balance(p)), "paid net of the 10 % fee");
            assertTrue(p.receivedMessages().stream().anyMatch(m -> m.getString()
                    .equals("Your listing " + name + " sold; you got " + net + ".")));
            shows("0 of 3 slots", "+" + net); // the sales history
        }
    }

    @Test
    void filtersSortSearchAndASecondShopLine() {
        try (Host host = start(run, 500_00)) { // a short balance leaves the search field room in the header
            ServerPlayer p = host.player();
            PhoneAPI.register(ODDS, odds());
            try {
                PhoneScreen s = open(host);
                shows("Odds Shop");
                click(s, 80, 150); // its tab, second in the sidebar
                // The three odds offers, with 300, 1,200 and 25,000 cents shown ascending.
                assertEquals(List.of("$3.00", "$12.00", "$250.00"), prices(shows("3 results")));

                click(s, 270, 60); // the search field
                "stick".chars().forEach(c -> s.charTyped((char) c, 0));
                // Only the two stick offers match the search.
                assertEquals(List.of("$3.00", "$12.00"), prices(shows("stick", "2 results")));
                s.showPicker("SORT");
                click(s, 300, 252); // third choice: price high to low
                assertEquals(List.of("$12.00", "$3.00"), prices(shows()));
                s.showPicker("GROUP");
                click(s, 300, 274); // All, Birch, Soil, Oak: Oak
                assertEquals(List.of("$12.00"), prices(shows("1 result")));

                // Bought from the other mod's line: its deliver hands over the goods.
                buy(s, 0);
                shows("You bought Oak Stick for $12.00.");
                // $500.00 less the $12.00 oak stick is 488_00 cents.
                assertEquals(488_00, balance(p));
                assertEquals(1, count(p, new ItemStack(Items.STICK)));
                s.showPage("HOME");
                // The oak stick's stock of three drops to two after one purchase.
                shows("2 left");
                // A delivery that yields nothing gives the money back.
                s.showPicker("GROUP");
                click(s, 300, 230); // Birch
                buy(s, 0);
                // Birch's deliver returns an empty stack, so the sale is cancelled and the balance
                // does not change.
                shows("This offer is gone.");
                assertEquals(488_00, balance(p));
            } finally {
                // Unregistered in finally, so the extra line never outlives this test even if an
                // assertion fails.
                PhoneAPI.unregister(ODDS);
            }
        }
    }

    @Test
    void theSunMoonButtonSwitchesTheThemeAndItIsKept() throws Exception {
        try (Host host = start(run, 0)) {
            PhoneScreen s = open(host);
            s.showPage("ACCOUNT");
            shows("Light");
            click(s, 564, 62); // sun/moon, left of the balance pill
            shows("Dark");
            // The theme choice is written to the client config file under the run directory.
            assertTrue(Files.readString(run.resolve("config/tycooncollectibles-client.toml"))
                    .contains("darkTheme = true"));
        }
        // A new host on the same run directory reads that file, so the dark theme must show again.
        try (Host host = start(run, 0)) { // read back on the next start
            open(host).showPage("ACCOUNT");
            shows("Dark");
        }
    }

    @Test
    void theCommonConfigShapesTheMarket() {
        try (Host host = start(run, 1_000_000_00L)) {
            ServerPlayer p = host.player();
            PhoneScreen s = open(host);
            List<String> base = prices(shows("10 results"));
            // Three offers a day at double price must give the first three base prices, each
            // doubled.
            Config.PHONE_OFFERS_PER_DAY.set(3);
            Config.PHONE_PRICE_FACTOR.set(2.0);
            open(host);
            assertEquals(base.subList(0, 3).stream().map(x -> MoneyAPI.format(cents(x) * 2)).toList(),
                    prices(shows("3 results")));

            // One slot, a 25 % fee, and no buyer until the chances say so.
            Config.PHONE_SELL_SLOTS.set(1);
            Config.PHONE_SELL_FEE.set(0.25);
            Config.PHONE_SELL_CHANCE_AT_MARKET.set(0.0);
            Config.PHONE_SELL_CHANCE_MAX.set(0.0);
            // Two pieces go in, so a second listing can be tried once the one slot is taken.
            p.getInventory().items.set(5, CollectibleItem.of(Pieces.get().piece("derby_jersey_1994")));
            p.getInventory().items.set(6, CollectibleItem.of(Pieces.get().piece("opening_day_bat_1923")));
            open(host);
            s.showList(0);
            s.applyPreset(0);
            assertTrue(shows().stream().anyMatch(t -> t.startsWith("Fee: $") && t.endsWith(" (25%)")), "fee on the sheet");
            s.confirmListing();
            // The asking price in cents, which the later balance check uses.
            long price = money(shows("1 of 1 slots", "The marketplace keeps 25%."), "Asking $");
            s.showList(0);
            s.applyPreset(1);
            s.confirmListing();
            // With one slot, the second listing is refused.
            shows("All listing slots are taken.");
            long before = balance(p);
            host.tick(24_000);
            s.showPage("SELL");
            shows("1 of 1 slots"); // chance 0 never sells
            Config.PHONE_SELL_CHANCE_AT_MARKET.set(1.0);
            Config.PHONE_SELL_CHANCE_MAX.set(1.0);
            host.tick(24_000);
            // After the next day with certain sales, the account gains the price less the 25 %
            // fee, rounded.
            assertEquals(before + price - Math.round(price * 0.25), balance(p));

            // Switched off: the phone still opens, but buying and selling are refused.
            Config.PHONE_ENABLED.set(false);
            open(host);
            shows("Selling is switched off.");
            s.showList(0);
            s.confirmListing();
            // The bat in inventory entry 6 stays put, because the server refused to list it.
            assertFalse(p.getInventory().items.get(6).isEmpty(), "the server refuses the listing");
            before = balance(p);
            buy(s, 0);
            shows("The marketplace is switched off.");
            assertEquals(before, balance(p));
        }
    }

    // --- helpers ---

    /** A host whose player holds the phone and has {@code cents} on the account. */
    private static Host start(Path run, long cents) {
        Host host = Host.start(run, true);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PHONE.get()));
        // Deposited through MoneyAPI, so balance reads it back from the same account.
        deposit(host.player(), cents);
        return host;
    }

    private static void deposit(ServerPlayer p, long cents) {
        MoneyAPI.deposit(p.server, MoneyAPI.accountOf(p), cents, "test");
    }

    private static PhoneScreen open(Host host) {
        // Uses the held phone, which must open a PhoneScreen on the client.
        host.useItem(InteractionHand.MAIN_HAND);
        return assertInstanceOf(PhoneScreen.class, Minecraft.getInstance().screen);
    }

    /**
     * Buying goes through three steps: open the offer, open the confirm view, then confirm.
     */
    private static void buy(PhoneScreen s, int offer) {
        s.showOffer(offer);
        s.showConfirm();
        s.confirmPurchase();
    }

    /** Paints a frame and checks that it shows every text given. */
    private static List<String> shows(String... texts) {
        // Every call paints a fresh frame, so the text reflects the latest screen state; a call
        // with no texts just returns that text.
        Minecraft.getInstance().paint();
        // The frame's textures are passed to ClientTest.shipped before any text is checked.
        ClientTest.shipped(Minecraft.getInstance().frameTextures());
        List<String> f = Minecraft.getInstance().frameText();
        for (String t : texts) assertTrue(f.contains(t), "no \"" + t + "\" in " + f);
        return f;
    }

    /** A left click at a point of the phone's layout (design pixels; the 854x480 window at GUI scale 2). */
    private static void click(PhoneScreen s, double x, double y) {
        shows();
        // Offsets the point by 85 and 19, then halves it; click(s, 80, 150) reaches the screen at
        // (82.5, 84.5).
        s.mouseClicked((x + 85) / 2, (y + 19) / 2, 0);
    }

    /** The card prices on the home page, in order: the money drawn after the sort chip. */
    private static List<String> prices(List<String> frame) {
        int from = 0;
        // Keeps the last text starting with "Sort:", or 0 if there is none, so only money drawn
        // from there on counts.
        for (int i = 0; i < frame.size(); i++) if (frame.get(i).startsWith("Sort:")) from = i;
        // Matches texts like "$1,234.56": a dollar sign, digits with commas, and exactly two
        // decimals.
        return frame.subList(from, frame.size()).stream().filter(t -> t.matches("\\$[\\d,]+\\.\\d\\d")).toList();
    }

    /** The cents of the first text starting with {@code prefix}, which ends in "$". */
    private static long money(List<String> frame, String prefix) {
        // The cut keeps the final "$" of the prefix, so "Market $1,234.56" yields "$1,234.56",
        // which is 123,456 cents.
        return cents(frame.stream().filter(t -> t.startsWith(prefix)).findFirst().orElseThrow()
                .substring(prefix.length() - 1));
    }

    private static long cents(String money) {
        // Strips the dollar sign, commas and point; "$12.00" becomes 1200. This assumes two
        // decimals are always shown.
        return Long.parseLong(money.replaceAll("[$,.]", ""));
    }

    private static long balance(ServerPlayer p) {
        return MoneyAPI.balance(p.server, MoneyAPI.accountOf(p));
    }

    private static int count(Player p, ItemStack like) {
        // Adds up the counts of every stack with the same item and components, so an exact piece
        // is counted apart from other pieces of the same item.
        return p.getInventory().items.stream().filter(st -> ItemStack.isSameItemSameComponents(st, like))
                .mapToInt(ItemStack::getCount).sum();
    }

    /** Another mod's shop line: three goods in no price order, the oak stick in a stock of three. */
    private static PhoneAPI.Provider odds() {
        return new PhoneAPI.Provider() {
            public Component name() { return Component.literal("Odds Shop"); }
            public ItemStack icon() { return new ItemStack(Items.STICK); }
            public Component groupLabel() { return Component.literal("Wood"); }
            // Prices are in cents: 300 is $3.00, 25,000 is $250.00, and 1,200 is $12.00, in that
            // non-sorted order.
            public List<PhoneAPI.Offer> offers(MinecraftServer server, int day) {
                return List.of(offer("birch", Items.STICK, "Birch Stick", 300, PhoneAPI.Offer.UNLIMITED, "Birch"),
                        offer("loam", Items.DIRT, "Garden Loam", 25_000, 1, "Soil"),
                        offer("oak", Items.STICK, "Oak Stick", 1_200, 3, "Oak"));
            }
            public ItemStack deliver(MinecraftServer server, Player player, PhoneAPI.Offer offer, int quantity) {
                // birch: sold out there
                return offer.id().equals("birch") ? ItemStack.EMPTY : offer.stack().copyWithCount(quantity);
            }
        };
    }

    /**
     * The two trailing text fields and the trait are left empty.
     */
    private static PhoneAPI.Offer offer(String id, Item item, String title, long price, int stock, String group) {
        Component none = Component.empty();
        return PhoneAPI.Offer.of(id, new ItemStack(item), Component.literal(title), none, none, price, stock)
                .withGroupAndTrait(Component.literal(group), none);
    }
}
