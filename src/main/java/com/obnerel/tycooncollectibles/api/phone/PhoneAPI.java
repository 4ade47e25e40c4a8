/*
 * Registry and data types for phone marketplace sources. A provider lists Offers for a given
 * server and day and delivers the bought stack, and providers are kept under a ResourceLocation id
 * in a shared map. Registration, removal and lookups lock on the class, so they can be called from
 * different threads. pick gives providers a seeded daily selection: calls with the same pool
 * order, seed and day return the same items.
 */
package com.obnerel.tycooncollectibles.api.phone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PhoneAPI {

    private PhoneAPI() {
    }

    public record Offer(String id, ItemStack stack, Component title, Component subtitle,
                        Component category, long price, int stock, List<Component> details,
                        Component group, Component trait) {

        /** Without group and trait - for providers that have none. */
        public Offer(String id, ItemStack stack, Component title, Component subtitle,
                     Component category, long price, int stock, List<Component> details) {
            this(id, stack, title, subtitle, category, price, stock, details,
                    Component.empty(), Component.empty());
        }

        /**
         * Copies details into an unmodifiable list, so later changes to the caller's list do not
         * reach the offer. A null details list or a null element throws, while a null group or
         * trait becomes an empty component.
         */
        public Offer {
            details = List.copyOf(details);
            group = group == null ? Component.empty() : group;
            trait = trait == null ? Component.empty() : trait;
        }

        /** Without details, group and trait. */
        public static Offer of(String id, ItemStack stack, Component title, Component subtitle,
                               Component category, long price, int stock) {
            return new Offer(id, stack, title, subtitle, category, price, stock, List.of());
        }

        /** A copy with group and trait set (for providers that have both). */
        public Offer withGroupAndTrait(Component group, Component trait) {
            return new Offer(id, stack, title, subtitle, category, price, stock, details, group, trait);
        }

        /** Unlimited stock. */
        public static final int UNLIMITED = Integer.MAX_VALUE;
    }

    public interface Provider {
        Component name();
        ItemStack icon();
        List<Offer> offers(MinecraftServer server, int day);
        ItemStack deliver(MinecraftServer server, Player player, Offer offer, int quantity);
        /** Heading for the item group - empty for plain providers. */
        default Component groupLabel() {
            return Component.empty();
        }
        /** Label for the second filter category - empty for plain providers. */
        default Component traitLabel() {
            return Component.empty();
        }
        /** Upper bound for the number of offers (0 by default). */
        default int maxOffers() {
            return 0;
        }
    }

    public static final int MAX_OFFERS = 200;

    /**
     * Insertion order is kept, so providers() lists ids in registration order. Registering an
     * existing id again swaps the provider but keeps its place.
     */
    private static final Map<ResourceLocation, Provider> PROVIDERS = new LinkedHashMap<>();

    public static synchronized void register(ResourceLocation id, Provider provider) {
        PROVIDERS.put(id, provider);
    }

    public static synchronized void unregister(ResourceLocation id) {
        PROVIDERS.remove(id);
    }

    /**
     * Returns a copy, so callers can iterate it while others register or unregister.
     */
    public static synchronized List<ResourceLocation> providers() {
        return new ArrayList<>(PROVIDERS.keySet());
    }

    public static synchronized Provider provider(ResourceLocation id) {
        return PROVIDERS.get(id);
    }

    public static <T> List<T> pick(List<T> pool, long worldSeed, int day, int count) {
        List<T> copy = new ArrayList<>(pool);
        // The seed mixes the world seed and the day in long arithmetic, so each day reshuffles and
        // the same day gives the same order.
        Collections.shuffle(copy, new Random(worldSeed * 31L + day * 0x9E3779B97F4A7C15L));
        // Takes the first count items: with a pool of 4 and a count of 10, all 4 come back in
        // shuffled order. count must not be negative, and the result is a new list, separate from
        // the pool.
        return new ArrayList<>(copy.subList(0, Math.min(count, copy.size())));
    }
}
