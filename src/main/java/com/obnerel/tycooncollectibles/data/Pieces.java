/*
 * Loads the piece catalogue once, lazily, from a JSON resource in the jar and serves it read-only.
 * get() parses on first call and hands back the same instance afterwards. load() turns each entry
 * into an immutable Piece with its provenance stations, its price curve (each month becomes the
 * epoch day of its first day) and optional bat, baseball or basketball records. It also collects
 * any skin name found in those records into a separate map. Lookups go by id, and all() lists
 * pieces in file order.
 */
package com.obnerel.tycooncollectibles.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only access to the piece catalogue: the {@code pieces} array of the
 * {@code pieces.json} resource bundled in the jar.
 *
 * A {@link Piece} is the full record: identity, provenance, price curve, and,
 * where present, its bat {@link Shape}, {@link Ball} or {@link Basketball} dimensions.
 */
public final class Pieces {

    /** One stop in the piece's provenance. */
    public record Station(int year, boolean documented) {}

    /** One point on a piece's price curve; {@code kind} {@code est} marks an estimate. */
    public record Point(int day, double usd, String kind) {
        /**
         * The constant is compared first, so a null kind counts as not estimated rather than
         * throwing.
         */
        public boolean estimated() { return "est".equals(kind); }
    }

    /** A bat's profile: positions {@code x} with radii {@code r} along its length,
     *  plus its measurements. */
    public record Shape(double lengthIn, double weightOz, double barrelIn, double handleIn,
            double knobIn, double length, int tone, double gripIn, double wear,
            float[] x, float[] r) {

        public static final double INCH = 0.0254;

        /** Radius at {@code pos} by linear interpolation over the polyline. */
        public double radiusAt(double pos) {
            // Positions at or past either end give radius 0, so the profile closes at both tips;
            // the search expects x ascending with r the same length, and an empty x throws at
            // x[0].
            if (pos <= x[0] || pos >= x[x.length - 1]) return 0;
            for (int i = 1; i < x.length; i++) {
                if (x[i] >= pos) {
                    double span = x[i] - x[i - 1];
                    // For x = {0, 1, 2}, r = {0.02, 0.04, 0.03} and pos 1.5, i stops at 2 with
                    // span 1, giving 0.04 + (0.03 - 0.04) * 0.5 = 0.035; a zero span returns r[i]
                    // instead of dividing by zero.
                    return span <= 0 ? r[i] : r[i - 1] + (r[i] - r[i - 1]) * (pos - x[i - 1]) / span;
                }
            }
            return 0;
        }

        /**
         * Starting from 0 means an empty or all-negative r yields 0.
         */
        public double maxRadius() {
            double m = 0;
            for (float v : r) m = Math.max(m, v);
            return m;
        }

        /** Solid of revolution, in cubic centimetres. */
        public double volumeCm3() {
            double v = 0;
            for (int i = 1; i < x.length; i++) {
                double r0 = r[i - 1], r1 = r[i];
                // Each segment is a frustum, π·h·(r0² + r0·r1 + r1²)/3, so x and r are taken as
                // metres and the final 1e6 turns cubic metres into cubic centimetres; a 1 m
                // cylinder of radius 0.03 gives about 0.002827 m³, or 2827 cm³.
                v += Math.PI * (x[i] - x[i - 1]) * (r0 * r0 + r0 * r1 + r1 * r1) / 3.0;
            }
            return v * 1e6;
        }
    }

    /** A baseball's dimensions, plus the stitch count. */
    public record Ball(double circumferenceIn, double weightOz, double diameter,
            String cover, int tone, double wear, int stitches) {

        public double radius() { return diameter / 2.0; }

        /** Solid sphere, in cubic centimetres. */
        public double volumeCm3() {
            // The diameter is in metres, so times 100 gives the radius in centimetres; a diameter
            // of 0.074 gives r = 3.7 and about 212 cm³.
            double r = radius() * 100.0;
            return 4.0 / 3.0 * Math.PI * r * r * r;
        }
    }

    /** A basketball's dimensions. */
    public record Basketball(double circumferenceIn, double weightOz, double diameter,
            String cover, int tone, double wear, int panels, boolean laced) {

        public double radius() { return diameter / 2.0; }

        /** Solid sphere, in cubic centimetres. */
        public double volumeCm3() {
            // Same metre-to-centimetre step as Ball, so both spheres give volumes in the same
            // unit.
            double r = radius() * 100.0;
            return 4.0 / 3.0 * Math.PI * r * r * r;
        }
    }

    /** One catalogue piece; {@link #born()} is the epoch day of its event. */
    public record Piece(String id, String type, String sport, String material, LocalDate event,
            String authenticity, double trend, boolean dedication, int history,
            List<Station> provenance, List<Point> curve, Shape shape, Ball ball,
            Basketball basketball) {

        /**
         * Narrowed to int so it compares directly with Point.day and the int epoch days used
         * elsewhere.
         */
        public int born() { return (int) event.toEpochDay(); }

        public int historyParagraphs() { return history; }

        /** Translation key of the piece. */
        public String key() { return "tycooncollectibles.piece." + id; }
    }

    private final Map<String, Piece> pieces;
    private final Map<String, String> skins;

    private static Pieces instance;

    /**
     * The maps built by load are wrapped as unmodifiable views, so callers cannot change the
     * catalogue through these fields.
     */
    private Pieces(Map<String, Piece> pieces, Map<String, String> skins) {
        this.pieces = Collections.unmodifiableMap(pieces);
        this.skins = Collections.unmodifiableMap(skins);
    }

    /** The loaded catalogue, parsed once from the jar resource on first use. */
    public static synchronized Pieces get() {
        // The synchronized method ensures that concurrent first calls parse the resource only
        // once.
        if (instance == null) instance = load();
        return instance;
    }

    /**
     * Returns null for an unknown id.
     */
    public Piece piece(String id) { return pieces.get(id); }

    /** Skin name for a piece, or the id itself when none is set. */
    public String skin(String id) { return skins.getOrDefault(id, id); }

    /**
     * Returns a fresh list on each call, so callers may sort or filter it without affecting the
     * catalogue.
     */
    public List<Piece> all() { return new ArrayList<>(pieces.values()); }

    private static Shape shape(JsonObject s) {
        JsonArray prof = s.getAsJsonArray("profile");
        float[] x = new float[prof.size()];
        float[] r = new float[prof.size()];
        for (int i = 0; i < x.length; i++) {
            x[i] = prof.get(i).getAsJsonArray().get(0).getAsFloat();
            r[i] = prof.get(i).getAsJsonArray().get(1).getAsFloat();
        }
        // Each tone string drops its first character and parses the rest as hex, so "#8B5A2B"
        // becomes 9132587; a missing field makes get return null and throws NullPointerException.
        return new Shape(s.get("length_in").getAsDouble(), s.get("weight_oz").getAsDouble(),
                s.get("barrel_in").getAsDouble(), s.get("handle_in").getAsDouble(),
                s.get("knob_in").getAsDouble(), s.get("length").getAsDouble(),
                Integer.parseInt(s.get("tone").getAsString().substring(1), 16),
                s.get("grip_in").getAsDouble(), s.get("wear").getAsDouble(), x, r);
    }

    private static Ball ball(JsonObject b) {
        return new Ball(b.get("circumference_in").getAsDouble(), b.get("weight_oz").getAsDouble(),
                b.get("diameter").getAsDouble(), b.get("cover").getAsString(),
                Integer.parseInt(b.get("tone").getAsString().substring(1), 16),
                b.get("wear").getAsDouble(), b.get("stitches").getAsInt());
    }

    private static Basketball basketball(JsonObject b) {
        return new Basketball(b.get("circumference_in").getAsDouble(),
                b.get("weight_oz").getAsDouble(), b.get("diameter").getAsDouble(),
                b.get("cover").getAsString(),
                Integer.parseInt(b.get("tone").getAsString().substring(1), 16),
                b.get("wear").getAsDouble(), b.get("panels").getAsInt(),
                b.get("laced").getAsBoolean());
    }

    private static Pieces load() {
        try (InputStream in = Pieces.class.getResourceAsStream(
                "/tycooncollectibles_data/pieces.json")) {
            if (in == null) {
                throw new IllegalStateException("tycooncollectibles_data/pieces.json missing from the jar");
            }
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Piece> out = new LinkedHashMap<>();
            Map<String, String> skins = new HashMap<>();
            // Every entry needs provenance and curve arrays and all scalar fields; a missing one
            // throws rather than being skipped.
            for (JsonElement e : root.getAsJsonArray("pieces")) {
                JsonObject o = e.getAsJsonObject();
                List<Station> prov = new ArrayList<>();
                for (JsonElement p : o.getAsJsonArray("provenance")) {
                    JsonObject s = p.getAsJsonObject();
                    prov.add(new Station(s.get("year").getAsInt(), s.get("documented").getAsBoolean()));
                }
                List<Point> curve = new ArrayList<>();
                for (JsonElement p : o.getAsJsonArray("curve")) {
                    JsonObject pt = p.getAsJsonObject();
                    // A month such as "2019-07" becomes the epoch day of 2019-07-01, which is
                    // 18078, so curve days share the unit of Piece.born().
                    int day = (int) YearMonth.parse(pt.get("month").getAsString())
                            .atDay(1).toEpochDay();
                    curve.add(new Point(day, pt.get("usd").getAsDouble(), pt.get("kind").getAsString()));
                }
                Piece p = new Piece(
                        o.get("id").getAsString(),
                        o.get("type").getAsString(),
                        o.get("sport").getAsString(),
                        o.get("material").getAsString(),
                        LocalDate.parse(o.get("event").getAsString()),
                        o.get("authenticity").getAsString(),
                        o.get("trend").getAsDouble(),
                        o.get("dedication").getAsBoolean(),
                        o.get("history").getAsInt(),
                        List.copyOf(prov), List.copyOf(curve),
                        o.has("shape") ? shape(o.getAsJsonObject("shape")) : null,
                        o.has("ball") ? ball(o.getAsJsonObject("ball")) : null,
                        o.has("basketball") ? basketball(o.getAsJsonObject("basketball")) : null);
                // A repeated id replaces the earlier Piece, but the LinkedHashMap keeps the first
                // entry's position in the order.
                out.put(p.id(), p);
                // The three kinds are read in this order, so if more than one carries a skin, the
                // last one read wins.
                for (String kind : new String[]{"shape", "ball", "basketball"}) {
                    if (o.has(kind) && o.getAsJsonObject(kind).has("skin")) {
                        skins.put(p.id(), o.getAsJsonObject(kind).get("skin").getAsString());
                    }
                }
            }
            return new Pieces(out, skins);
        } catch (IOException ex) {
            // Read or close failures surface as IllegalStateException, the same type used for a
            // missing resource.
            throw new IllegalStateException("tycooncollectibles_data/pieces.json unreadable", ex);
        }
    }
}
