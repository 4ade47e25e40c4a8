/*
 * Defines the phone's network payloads: one snapshot of the phone's whole state and three requests
 * to buy, list and withdraw. Each payload pairs a Type built by typeOf with a hand-written
 * StreamCodec whose reader must consume fields in exactly the order its writer emits them. The
 * nested records (Provider, Entry, Listed, Sellable, Sold) have no codec of their own and are
 * serialized only inside OffersPayload. Every list goes out as a varint count followed by its
 * elements.
 */
package com.obnerel.tycooncollectibles.network;

import com.obnerel.tycooncollectibles.world.SellChance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Phone menu packets. A buy request names its listing by provider and id.
 */
public final class PhonePayloads {

    private PhonePayloads() {
    }

    /**
     * Wraps a path in the tycooncollectibles namespace as a payload type. Each payload below calls
     * it once with its own path, and those paths must stay distinct so the network layer can tell
     * the payloads apart.
     */
    static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String path) {
        return new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("tycooncollectibles", path));
    }

    /** A provider as the phone displays it. */
    public record Provider(ResourceLocation id, Component name, ItemStack icon,
            Component groupLabel, Component traitLabel) {
    }

    /** One listing as the phone's browser displays it. */
    public record Entry(int provider, String id, ItemStack stack, Component title,
            Component subtitle, Component category, long price, int remaining,
            List<Component> details, Component group, Component trait) {
    }

    /** A player offer as the marketplace pane displays it. */
    public record Listed(int id, ItemStack stack, long price, long market, int listedDay) {
    }

    /** One sellable inventory stack with its market price. */
    public record Sellable(int slot, ItemStack stack, long market) {
    }

    /** A past sale from the player's history. */
    public record Sold(ItemStack stack, long price, long net, int day) {
    }

    /**
     * The phone's whole state.
     *
     * {@code result}/{@code sellResult} may be -1; they are sent offset by one.
     * {@code rule} is the server's sell chance so the client can quote it.
     */
    public record OffersPayload(boolean open, int day, long balance, List<Provider> providers,
            List<Entry> entries, int result,
            ResourceLocation boughtProvider, String boughtId, long boughtPrice,
            List<Listed> listed, List<Sellable> sellable, List<Sold> sold,
            SellChance.Rule rule, int sellResult) implements CustomPacketPayload {

        /**
         * Identifies this payload on the wire; type() hands it back so the decoded payload can be
         * routed.
         */
        public static final CustomPacketPayload.Type<OffersPayload> TYPE = typeOf("phone_offers");

        /**
         * One component codec shared by every text field in the payload, so the encoder and
         * decoder always agree on how text is framed.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, Component> TEXT =
                ComponentSerialization.TRUSTED_STREAM_CODEC;

        /**
         * The writer and reader lambdas must handle the same fields, in the same order and with
         * the same encodings. A field added to one and not the other, or at a different position,
         * shifts every later read and corrupts the rest of the packet.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OffersPayload> STREAM_CODEC =
                StreamCodec.of((buf, p) -> {
                    buf.writeBoolean(p.open);
                    buf.writeVarInt(p.day);
                    buf.writeVarLong(p.balance);
                    // An empty list writes just a 0 and decodes back to an empty ArrayList.
                    buf.writeVarInt(p.providers.size());
                    for (Provider v : p.providers) {
                        buf.writeResourceLocation(v.id);
                        TEXT.encode(buf, v.name);
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, v.icon);
                        TEXT.encode(buf, v.groupLabel);
                        TEXT.encode(buf, v.traitLabel);
                    }
                    buf.writeVarInt(p.entries.size());
                    for (Entry e : p.entries) {
                        buf.writeVarInt(e.provider);
                        // The 256 is the maximum string length, and readUtf applies the same cap.
                        // BuyPayload uses the same limit, so an id received here can be sent back
                        // unchanged.
                        buf.writeUtf(e.id, 256);
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.stack);
                        TEXT.encode(buf, e.title);
                        TEXT.encode(buf, e.subtitle);
                        TEXT.encode(buf, e.category);
                        buf.writeVarLong(e.price);
                        buf.writeVarInt(e.remaining);
                        // details is a list nested inside each entry, with its own count written
                        // before its components.
                        buf.writeVarInt(e.details.size());
                        for (Component c : e.details) {
                            TEXT.encode(buf, c);
                        }
                        TEXT.encode(buf, e.group);
                        TEXT.encode(buf, e.trait);
                    }
                    // Adding one keeps the common -1 case at 0, which a varint stores in one byte,
                    // while -1 would take five. For example, a result of -1 writes 0, and the
                    // reader's minus one restores -1.
                    buf.writeVarInt(p.result + 1);
                    buf.writeResourceLocation(p.boughtProvider);
                    buf.writeUtf(p.boughtId, 256);
                    buf.writeVarLong(p.boughtPrice);
                    buf.writeVarInt(p.listed.size());
                    for (Listed l : p.listed) {
                        buf.writeVarInt(l.id);
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, l.stack);
                        buf.writeVarLong(l.price);
                        buf.writeVarLong(l.market);
                        buf.writeVarInt(l.listedDay);
                    }
                    buf.writeVarInt(p.sellable.size());
                    for (Sellable s : p.sellable) {
                        buf.writeVarInt(s.slot);
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s.stack);
                        buf.writeVarLong(s.market);
                    }
                    buf.writeVarInt(p.sold.size());
                    for (Sold s : p.sold) {
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s.stack);
                        buf.writeVarLong(s.price);
                        buf.writeVarLong(s.net);
                        buf.writeVarInt(s.day);
                    }
                    // The rule travels as its six values, slots as a varint and the other five as
                    // raw doubles so fractional values survive unchanged.
                    buf.writeVarInt(p.rule.slots());
                    buf.writeDouble(p.rule.fee());
                    buf.writeDouble(p.rule.maxFactor());
                    buf.writeDouble(p.rule.atMarket());
                    buf.writeDouble(p.rule.max());
                    buf.writeDouble(p.rule.halving());
                    buf.writeVarInt(p.sellResult + 1);
                }, buf -> {
                    boolean open = buf.readBoolean();
                    int day = buf.readVarInt();
                    long balance = buf.readVarLong();
                    int np = buf.readVarInt();
                    List<Provider> providers = new ArrayList<>();
                    for (int i = 0; i < np; i++) {
                        ResourceLocation pid = buf.readResourceLocation();
                        Component pname = TEXT.decode(buf);
                        ItemStack picon = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                        // Java evaluates arguments left to right, so the two inline TEXT.decode
                        // calls read groupLabel and then traitLabel, matching the write order.
                        providers.add(new Provider(pid, pname, picon, TEXT.decode(buf), TEXT.decode(buf)));
                    }
                    int n = buf.readVarInt();
                    List<Entry> entries = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        int provider = buf.readVarInt();
                        String id = buf.readUtf(256);
                        ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                        Component title = TEXT.decode(buf);
                        Component subtitle = TEXT.decode(buf);
                        Component category = TEXT.decode(buf);
                        long price = buf.readVarLong();
                        int remaining = buf.readVarInt();
                        int nd = buf.readVarInt();
                        List<Component> details = new ArrayList<>();
                        for (int d = 0; d < nd; d++) {
                            details.add(TEXT.decode(buf));
                        }
                        Component group = TEXT.decode(buf);
                        Component trait = TEXT.decode(buf);
                        entries.add(new Entry(provider, id, stack, title, subtitle, category, price, remaining, details, group, trait));
                    }
                    // Undoes the writer's +1, so a sent 0 becomes -1 again.
                    int result = buf.readVarInt() - 1;
                    ResourceLocation boughtProvider = buf.readResourceLocation();
                    String boughtId = buf.readUtf(256);
                    long boughtPrice = buf.readVarLong();
                    int nl = buf.readVarInt();
                    List<Listed> listed = new ArrayList<>();
                    for (int i = 0; i < nl; i++) {
                        // Left-to-right argument evaluation reads id, stack, price, market and
                        // listedDay in the order they were written.
                        listed.add(new Listed(buf.readVarInt(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                                buf.readVarLong(), buf.readVarLong(), buf.readVarInt()));
                    }
                    int ns = buf.readVarInt();
                    List<Sellable> sellable = new ArrayList<>();
                    for (int i = 0; i < ns; i++) {
                        // Reads slot, stack and market in write order.
                        sellable.add(new Sellable(buf.readVarInt(),
                                ItemStack.OPTIONAL_STREAM_CODEC.decode(buf), buf.readVarLong()));
                    }
                    int nh = buf.readVarInt();
                    List<Sold> sold = new ArrayList<>();
                    for (int i = 0; i < nh; i++) {
                        // Reads stack, price, net and day in write order.
                        sold.add(new Sold(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                                buf.readVarLong(), buf.readVarLong(), buf.readVarInt()));
                    }
                    // These argument positions must line up with both the write order above and
                    // the parameter order of the Rule constructor.
                    SellChance.Rule rule = new SellChance.Rule(
                            buf.readVarInt(), buf.readDouble(), buf.readDouble(),
                            buf.readDouble(), buf.readDouble(), buf.readDouble());
                    // Same offset as result: a sent 0 decodes to -1.
                    int sellResult = buf.readVarInt() - 1;
                    return new OffersPayload(open, day, balance, providers, entries, result,
                            boughtProvider, boughtId, boughtPrice, listed, sellable, sold,
                            rule, sellResult);
                });

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** C2S: buy the entry with this id from this provider. */
    public record BuyPayload(ResourceLocation provider, String id) implements CustomPacketPayload {

        /**
         * The request names a listing by its provider's id and the entry's string id.
         */
        public static final CustomPacketPayload.Type<BuyPayload> TYPE = typeOf("phone_buy");

        public static final StreamCodec<RegistryFriendlyByteBuf, BuyPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, p) -> {
                            buf.writeResourceLocation(p.provider);
                            // Uses the same 256 cap as Entry.id in OffersPayload, so any id the
                            // phone shows fits in this request.
                            buf.writeUtf(p.id, 256);
                        },
                        buf -> new BuyPayload(buf.readResourceLocation(), buf.readUtf(256)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** C2S: offer this inventory slot for sale at this price. */
    public record ListPayload(int slot, long price) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<ListPayload> TYPE = typeOf("phone_list");

        public static final StreamCodec<RegistryFriendlyByteBuf, ListPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, p) -> {
                            // Slot goes as a varint and price as a varlong; the reader takes them
                            // back in the same order.
                            buf.writeVarInt(p.slot);
                            buf.writeVarLong(p.price);
                        },
                        buf -> new ListPayload(buf.readVarInt(), buf.readVarLong()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** C2S: pull this listing back by its id. */
    public record WithdrawPayload(int id) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<WithdrawPayload> TYPE = typeOf("phone_withdraw");

        /**
         * The id is the only field, written and read as a single varint.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WithdrawPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, p) -> buf.writeVarInt(p.id),
                        buf -> new WithdrawPayload(buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
