package com.obnerel.tycooncollectibles.value;

import com.obnerel.tycooncollectibles.data.Pieces;

import java.util.List;

/** Values a piece from its price curve. */
public final class Valuation {

    public static final long REPLICA_CENTS = 100;  // flat value of a replica
    /**
     * This factor is shown as "5 %" in PieceText.
     */
    public static final double UNCASED = 0.95;     // value factor for a ball without its case

    private Valuation() {}

    /** Dollar value on day: log-interpolated between curve points, extended past
     *  the last point at piece.trend per year; 0 before the piece exists. */
    public static double dollars(Pieces.Piece piece, int day) {
        List<Pieces.Point> curve = piece.curve();
        if (day < piece.born() || curve.isEmpty()) return 0.0;
        Pieces.Point first = curve.get(0);
        // Before the first point the value is held flat at that point's usd.
        if (day <= first.day()) return first.usd();
        for (int i = 1; i < curve.size(); i++) {
            Pieces.Point b = curve.get(i);
            if (day <= b.day()) {
                Pieces.Point a = curve.get(i - 1);
                // This is reached only with a.day < day <= b.day, so the divisor is never zero.
                double t = (day - a.day()) / (double) (b.day() - a.day());
                // This is geometric interpolation: halfway from 100 to 400 gives 200, not 250.
                // Every usd must be above zero for the logs to be finite.
                return Math.exp(Math.log(a.usd()) + t * (Math.log(b.usd()) - Math.log(a.usd())));
            }
        }
        Pieces.Point last = curve.get(curve.size() - 1);
        // Past the last point, trend compounds per year: trend 0.1 two years on gives ×1.21.
        return last.usd() * Math.pow(1.0 + piece.trend(), (day - last.day()) / 365.25);
    }

    public static double caseFactor(Pieces.Piece piece, boolean cased) {
        return "ball".equals(piece.type()) && !cased ? UNCASED : 1.0;
    }

    public static long cents(Pieces.Piece piece, int day, boolean cased) {
        return Math.round(dollars(piece, day) * caseFactor(piece, cased) * 100.0);
    }

    /** Cents without the case discount. */
    public static long cents(Pieces.Piece piece, int day) {
        return Math.round(dollars(piece, day) * 100.0);
    }

    /** Highest curve point up to day, or the current value as an estimate if
     *  that is higher; null before the piece exists. */
    public static Pieces.Point peak(Pieces.Piece piece, int day) {
        // Callers must handle null before born.
        if (day < piece.born()) return null;
        Pieces.Point best = null;
        for (Pieces.Point p : piece.curve()) {
            if (p.day() <= day && (best == null || p.usd() > best.usd())) best = p;
        }
        double now = dollars(piece, day);
        // The estimate is dated today and has kind "est".
        if (best == null || now > best.usd()) return new Pieces.Point(day, now, "est");
        return best;
    }

    /** Highest sold point up to day, or null if there is none. */
    public static Pieces.Point record(Pieces.Piece piece, int day) {
        Pieces.Point best = null;
        for (Pieces.Point p : piece.curve()) {
            if ("sold".equals(p.kind()) && p.day() <= day
                    && (best == null || p.usd() > best.usd())) best = p;
        }
        return best;
    }

    /** Whether the value on day is an estimate: past the curve, before its first
     *  point, or on or next to a point marked estimated. */
    public static boolean estimated(Pieces.Piece piece, int day) {
        List<Pieces.Point> curve = piece.curve();
        if (curve.isEmpty() || day > curve.get(curve.size() - 1).day()) return true;
        for (int i = 0; i < curve.size(); i++) {
            Pieces.Point p = curve.get(i);
            if (day == p.day()) return p.estimated();
            // Between points the value is estimated if either neighbour is, and i == 0 (before the
            // first point) always counts as estimated.
            if (day < p.day()) return p.estimated() || i == 0 || curve.get(i - 1).estimated();
        }
        return true;
    }
}
