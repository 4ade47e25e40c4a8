/*
 * Client-side filtering, sorting and facet listing for phone storefront entries. A State record
 * holds the chosen category, group, trait, price band, sort and search query. matches tests one
 * entry against a State for a given provider. apply copies the matching entries into a new list
 * and sorts that list, and values gathers the distinct facet strings a picker can offer.
 */
package com.obnerel.tycooncollectibles.client.phone;

import com.obnerel.tycooncollectibles.network.PhonePayloads;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

/** The phone's client-side filtering, sorting, and bucketing — pure functions over the server snapshot. */
public final class PhoneFilter {

    /**
     * NEWEST does no sorting and keeps the order of the incoming list.
     */
    public enum Sort { NEWEST, PRICE_ASC, PRICE_DESC, NAME }

    // --- Price bands: a few coarse bins over the full price range ---

    public static final long[] BOUNDS = {500, 2500, 10000, 50000};

    /** How many band buckets exist (bounds + top). */
    public static int bands() { return BOUNDS.length + 1; }

    /** Band 0 = any. Band 1 = below bounds[0]; band k≥2 = [bounds[k-2], bounds[k-1]); band = bounds.length+1 = ≥ last bound. */
    public static boolean inBand(long price, int band) {
        // Band 0 or below means any price. With BOUNDS {500, 2500, 10000, 50000}, band 3 gives lo
        // = 2500 and hi = 10000, so 2500 matches and 10000 does not. Band 5 gives [50000,
        // Long.MAX_VALUE).
        if (band <= 0) return true;
        long lo = band == 1 ? Long.MIN_VALUE : BOUNDS[band - 2];
        long hi = band > BOUNDS.length ? Long.MAX_VALUE : BOUNDS[band - 1];
        return price >= lo && price < hi;
    }

    // --- State (every storefront filter) ---

    public record State(String category, String group, String trait, int band, Sort sort, String query) {
        /**
         * The default state has no facet chosen, band 0, cheapest first and an empty query.
         */
        public static final State NONE = new State(null, null, null, 0, Sort.PRICE_ASC, "");

        public State withCategory(String v) { return new State(v, group, trait, band, sort, query); }
        public State withGroup(String v)    { return new State(category, v, trait, band, sort, query); }
        public State withTrait(String v)    { return new State(category, group, v, band, sort, query); }
        public State withBand(int v)        { return new State(category, group, trait, v, sort, query); }
        public State withSort(Sort v)       { return new State(category, group, trait, band, v, query); }
        /**
         * The query is stored lower-cased and trimmed, with null turned into "". This lets matches
         * skip search on isEmpty and compare against lower-cased text.
         */
        public State withQuery(String v)    { return new State(category, group, trait, band, sort, v == null ? "" : v.toLowerCase(Locale.ROOT).trim()); }

        /**
         * Sort and query are left out, so only the facet and band selections count as narrowing.
         */
        public boolean narrowed() { return category != null || group != null || trait != null || band != 0; }
    }

    private PhoneFilter() {}

    public static boolean matches(PhonePayloads.Entry e, int provider, State s) {
        if (e.provider() != provider) return false;
        if (s.category() != null && !s.category().equals(e.category().getString())) return false;
        if (s.group() != null && !s.group().equals(e.group().getString())) return false;
        if (s.trait() != null && !s.trait().equals(e.trait().getString())) return false;
        if (!inBand(e.price(), s.band())) return false;
        if (!s.query().isEmpty()) {
            // Every whitespace-separated query word must occur as a substring somewhere in the
            // joined fields. For example, "red bat" matches the title "Red Maple Bat", while "red
            // ball" does not.
            String hay = (e.title().getString() + " " + e.subtitle().getString() + " "
                    + e.category().getString() + " " + e.group().getString() + " " + e.trait().getString())
                    .toLowerCase(Locale.ROOT);
            for (String word : s.query().split("\\s+")) if (!word.isEmpty() && !hay.contains(word)) return false;
        }
        return true;
    }

    /** Filtered + sorted; never mutates the snapshot. */
    public static List<PhonePayloads.Entry> apply(List<PhonePayloads.Entry> all, int provider, State s) {
        List<PhonePayloads.Entry> out = new ArrayList<>();
        for (var e : all) if (matches(e, provider, s)) out.add(e);
        switch (s.sort()) {
            // List.sort is stable, so entries with equal prices keep their incoming order.
            case PRICE_ASC -> out.sort((a, b) -> Long.compare(a.price(), b.price()));
            case PRICE_DESC -> out.sort((a, b) -> Long.compare(b.price(), a.price()));
            // Titles compare case-insensitively, so "apple" and "Apple" sort together.
            case NAME -> out.sort((a, b) -> a.title().getString().compareToIgnoreCase(b.title().getString()));
            default -> {} // NEWEST = server snapshot order
        }
        return out;
    }

    /** Distinct non-empty values for a feature, in snapshot order — what a facet select lists. */
    public static List<String> values(List<PhonePayloads.Entry> all, int provider,
                                      Function<PhonePayloads.Entry, String> feature) {
        // LinkedHashSet drops duplicates but keeps first-seen order. Empty strings are skipped so
        // an unset feature never becomes a choice.
        Set<String> out = new LinkedHashSet<>();
        for (var e : all) if (e.provider() == provider) {
            String v = feature.apply(e);
            if (!v.isEmpty()) out.add(v);
        }
        return new ArrayList<>(out);
    }

    /**
     * These accessors return the same strings matches compares, so they can be passed to values as
     * the feature function.
     */
    public static String group(PhonePayloads.Entry e) { return e.group().getString(); }

    public static String trait(PhonePayloads.Entry e) { return e.trait().getString(); }

    public static String category(PhonePayloads.Entry e) { return e.category().getString(); }
}
