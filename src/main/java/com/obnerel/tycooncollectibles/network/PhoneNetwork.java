/*
 * Registers the phone's three client-to-server packets (buy, list, withdraw) and its one
 * server-to-client offer book, and builds that book. Each server handler runs its work on the main
 * thread, ignores any sender not holding a phone item, applies the action through PhoneMarket,
 * then answers with a fresh OffersPayload carrying the outcome. Building the book reads today's
 * epoch day from the calendar, then gathers providers, market lines, the player's balance, their
 * listings, sellable stacks, past sales and the sell rule. Market entries name their provider by
 * index into the provider list sent in the same payload.
 */
package com.obnerel.tycooncollectibles.network;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.Config;
import com.obnerel.tycooncollectibles.api.phone.PhoneAPI;
import com.obnerel.tycooncollectibles.client.ClientPhone;
import com.obnerel.tycooncollectibles.registry.ModItems;
import com.obnerel.tycooncollectibles.world.PhoneMarket;
import com.obnerel.tycooncollectibles.world.SellChance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the phone's packets and builds its offer books. The payloads live in {@code PhonePayloads}. */
public final class PhoneNetwork {

    private PhoneNetwork() {}

    /** Payload protocol version. */
    public static final String VERSION = "4";

    /**
     * Every payload below is registered under VERSION.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToServer(PhonePayloads.BuyPayload.TYPE, PhonePayloads.BuyPayload.STREAM_CODEC,
                PhoneNetwork::handleBuy);
        registrar.playToServer(PhonePayloads.ListPayload.TYPE, PhonePayloads.ListPayload.STREAM_CODEC,
                PhoneNetwork::handleList);
        registrar.playToServer(PhonePayloads.WithdrawPayload.TYPE, PhonePayloads.WithdrawPayload.STREAM_CODEC,
                PhoneNetwork::handleWithdraw);
        // The client handler defers to the client main thread before ClientPhone reads the
        // payload.
        registrar.playToClient(PhonePayloads.OffersPayload.TYPE, PhonePayloads.OffersPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPhone.offers(payload)));
    }

    /** Build the offer-book payload for {@code player}. */
    public static PhonePayloads.OffersPayload offers(ServerPlayer player, boolean open,
                                           PhoneMarket.Result result, ResourceLocation boughtProvider,
                                           String boughtId, long boughtPrice) {
        // A null sellResult is sent as -1.
        return offers(player, open, result, boughtProvider, boughtId, boughtPrice, null);
    }

    /** Same, also carrying the outcome of a listing or withdrawal. */
    public static PhonePayloads.OffersPayload offers(ServerPlayer player, boolean open,
                                           PhoneMarket.Result result, ResourceLocation boughtProvider,
                                           String boughtId, long boughtPrice,
                                           PhoneMarket.Result sellResult) {
        // One day value serves every line and market price below, so all prices in one payload
        // belong to the same calendar day.
        int day = (int) CalendarAPI.today(player.server).toEpochDay();
        List<PhonePayloads.Provider> providers = new ArrayList<>();
        // ids runs in step with providers: position i in ids is provider i in the payload, which
        // is what entry indexes point at.
        List<ResourceLocation> ids = new ArrayList<>();
        for (ResourceLocation id : PhoneAPI.providers()) {
            PhoneAPI.Provider p = PhoneAPI.provider(id);
            // Skip ids that no longer resolve to a provider.
            if (p == null) continue;
            ids.add(id);
            providers.add(new PhonePayloads.Provider(id, p.name(), p.icon(),
                    p.groupLabel(), p.traitLabel()));
        }

        List<PhonePayloads.Entry> entries = new ArrayList<>();
        PhoneMarket market = PhoneMarket.of(player.server);
        for (PhoneMarket.Line l : market.lines(player.server, day)) {
            // A line whose provider is not in ids gets -1 and is dropped, so no entry carries an
            // index outside the provider list.
            int index = ids.indexOf(l.provider());
            if (index < 0) continue;
            PhoneAPI.Offer o = l.offer();
            entries.add(new PhonePayloads.Entry(index, o.id(), o.stack(), o.title(), o.subtitle(),
                    o.category(), l.price(), l.remaining(), o.details(),
                    o.group(), o.trait()));
        }

        // The balance is read while the payload is built, so after a purchase it already reflects
        // what the market charged.
        long balance = MoneyAPI.balance(player.server, MoneyAPI.accountOf(player));

        // The player's own listings, sellable inventory and past sales.
        List<PhonePayloads.Listed> listed = new ArrayList<>();
        for (PhoneMarket.Listing l : market.listings(player.getUUID())) {
            ItemStack stack = l.stack();
            listed.add(new PhonePayloads.Listed(l.id(), stack, l.price(),
                    PhoneMarket.market(stack, day), l.listedDay()));
        }

        List<PhonePayloads.Sellable> sellable = new ArrayList<>();
        // Only the main inventory list is walked, not armour or offhand; the slot sent is the
        // index in that list.
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            ItemStack stack = player.getInventory().items.get(slot);
            if (PhoneMarket.sellable(stack)) {
                // Each sellable is a one-item copy, so the payload does not hold the live
                // inventory stack.
                sellable.add(new PhonePayloads.Sellable(slot, stack.copyWithCount(1),
                        PhoneMarket.market(stack, day)));
            }
        }

        List<PhonePayloads.Sold> sold = new ArrayList<>();
        for (PhoneMarket.Sale s : market.sales(player.getUUID())) {
            sold.add(new PhonePayloads.Sold(s.stack(), s.price(), s.net(), s.day()));
        }

        SellChance.Rule rule = SellChance.Rule.fromConfig();
        // With the phone disabled, the rule goes out with its first value zeroed.
        if (!Config.PHONE_ENABLED.get()) {
            // The rule's other fields keep their configured values.
            rule = new SellChance.Rule(0, rule.fee(), rule.maxFactor(), rule.atMarket(),
                    rule.max(), rule.halving());
        }

        // A missing result is sent as ordinal -1, and a missing bought provider falls back to
        // PhoneMarket.MEMORABILIA.
        return new PhonePayloads.OffersPayload(open, day, balance, providers, entries,
                result == null ? -1 : result.ordinal(),
                boughtProvider == null ? PhoneMarket.MEMORABILIA : boughtProvider, boughtId, boughtPrice,
                listed, sellable, sold, rule, sellResult == null ? -1 : sellResult.ordinal());
    }

    /** Send the offer book to {@code player}. */
    public static void send(ServerPlayer player, boolean open, PhoneMarket.Result result,
                            ResourceLocation boughtProvider, String boughtId, long boughtPrice) {
        PacketDistributor.sendToPlayer(player, offers(player, open, result, boughtProvider, boughtId, boughtPrice));
    }

    /** Re-send the offer book so an open app sees new stock and its balance. */
    public static void refresh(ServerPlayer player) {
        // No result, empty id and zero price: the client gets a plain update with no purchase
        // outcome.
        send(player, false, null, null, "", 0L);
    }

    private static boolean hasPhone(ServerPlayer player) {
        // Any phone anywhere in the inventory passes; it need not be in hand.
        return player.getInventory().contains(s -> s.is(ModItems.PHONE.get()));
    }

    private static void handleBuy(PhonePayloads.BuyPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !hasPhone(player)) return;

            // Look up the offer's price before buying.
            int day = (int) CalendarAPI.today(player.server).toEpochDay();
            long price = 0;
            PhoneMarket market = PhoneMarket.of(player.server);
            for (PhoneMarket.Line l : market.lines(player.server, day)) {
                if (l.provider().equals(payload.provider()) && l.offer().id().equals(payload.id())) {
                    price = l.price();
                    break;
                }
            }
            // A disabled phone refuses the purchase.
            PhoneMarket.Result r = Config.PHONE_ENABLED.get()
                    ? market.buy(player.server, player, payload.provider(), payload.id(), day)
                    : PhoneMarket.Result.DISABLED;
            // The purchase outcome, provider, id and looked-up price go back with the book,
            // including when the phone is disabled.
            send(player, false, r, payload.provider(), payload.id(), price);
        });
    }

    private static void handleList(PhonePayloads.ListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !hasPhone(player)) return;
            int day = (int) CalendarAPI.today(player.server).toEpochDay();
            PhoneMarket.Result r = PhoneMarket.of(player.server)
                    .list(player.server, player, payload.slot(), payload.price(), day);
            // The listing outcome goes in the sell-result field, leaving the purchase result at
            // -1.
            PacketDistributor.sendToPlayer(player, offers(player, false, null, null, "", 0L, r));
        });
    }

    private static void handleWithdraw(PhonePayloads.WithdrawPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !hasPhone(player)) return;
            // Withdrawal takes only the listing id; no day is read.
            PhoneMarket.Result r = PhoneMarket.of(player.server).withdraw(player.server, player, payload.id());
            PacketDistributor.sendToPlayer(player, offers(player, false, null, null, "", 0L, r));
        });
    }
}
