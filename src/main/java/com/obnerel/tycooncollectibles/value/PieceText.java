/*
 * Turns a piece's data into styled components for a tooltip and for a longer dossier. Most text is
 * a translation key built from the piece key plus a suffix such as .event, .specs, .story or
 * .prov.N. The shorter lines overloads chain down to the six-argument version. That version lays
 * out authenticity, case state, optional detail paragraphs and provenance, and ends with a value
 * line. The dossier adds history paragraphs, the peak value and the record sale. Money comes from
 * Valuation and is formatted by MoneyAPI, and dates are formatted by CalendarAPI. The wrap helper
 * breaks resolved language text into lines of about WIDTH characters.
 */
package com.obnerel.tycooncollectibles.value;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.data.Pieces;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

/** Builds the text lines that describe a piece. */
public final class PieceText {

    /**
     * Counted in characters of resolved text, not rendered pixels; a single word longer than this
     * is never split and takes a line of its own.
     */
    public static final int WIDTH = 44;   // wrap width for the paragraphs

    private PieceText() {}

    /**
     * Defaults cased to true, so a ball shown through this overload is valued without the uncased
     * discount.
     */
    public static List<Component> lines(Pieces.Piece p, LocalDate today, boolean detail) {
        return lines(p, today, detail, true);
    }

    public static List<Component> lines(Pieces.Piece p, LocalDate today,
                                        boolean detail, boolean cased) {
        // Defaults to an authentic piece with no extra owner names.
        return lines(p, today, detail, cased, false, List.of());
    }

    /** Replicas are marked as such and show the flat replica value. */
    public static List<Component> lines(Pieces.Piece p, LocalDate today, boolean detail,
                                        boolean cased, boolean replica, List<String> owners) {
        List<Component> out = new ArrayList<>();
        ChatFormatting grey = ChatFormatting.GRAY;

        out.add(Component.translatable("tycooncollectibles.tip.event",
                Component.translatable(p.key() + ".event"), CalendarAPI.formatShort(p.event()))
                .withStyle(grey));
        out.add(Component.translatable(p.key() + ".specs").withStyle(grey));
        // A replica replaces the authenticity line with a red marker; otherwise the piece's
        // authenticity string supplies the translation key suffix.
        out.add(replica
                ? Component.translatable("tycooncollectibles.tip.replica").withStyle(ChatFormatting.RED)
                : Component.translatable("tycooncollectibles.authenticity." + p.authenticity())
                        .withStyle(ChatFormatting.DARK_AQUA));
        if ("ball".equals(p.type())) {
            // The 5 % shown here is written as a literal; the discount actually applied comes from
            // Valuation.UNCASED (0.95) through the cents call below.
            out.add(cased
                    ? Component.translatable("tycooncollectibles.tip.case")
                            .withStyle(ChatFormatting.AQUA)
                    : Component.translatable("tycooncollectibles.tip.uncased", "5 %")
                            .withStyle(ChatFormatting.RED));
        }

        if (detail) {
            if (p.dedication()) {
                // The dedication key acts as a frame whose %s receives the resolved dedication
                // text before wrapping; copy() yields a mutable component so each line can be
                // styled.
                for (Component line : wrap("tycooncollectibles.tip.dedication", p.key() + ".dedication")) {
                    out.add(line.copy().withStyle(ChatFormatting.ITALIC, ChatFormatting.YELLOW));
                }
            }
            out.add(Component.translatable("tycooncollectibles.tip.story").withStyle(ChatFormatting.WHITE));
            for (Component line : wrap(null, p.key() + ".story")) {
                out.add(line.copy().withStyle(grey));
            }
            out.add(Component.translatable("tycooncollectibles.tip.provenance").withStyle(ChatFormatting.WHITE));
            if (replica) {
                out.add(Component.translatable("tycooncollectibles.tip.replica_note").withStyle(grey));
            } else {
                // Station n reads its text from the key .prov.n, so the order of the provenance
                // list must match the numbering in the language file; undocumented stations use
                // the station_unproven key.
                for (int n = 0; n < p.provenance().size(); n++) {
                    Pieces.Station s = p.provenance().get(n);
                    out.add(Component.translatable(
                            s.documented() ? "tycooncollectibles.tip.station" : "tycooncollectibles.tip.station_unproven",
                            String.valueOf(s.year()),
                            Component.translatable(p.key() + ".prov." + n)).withStyle(grey));
                }
                // Owner names are shown as literal text without translation, and only for
                // authentic pieces, because the replica branch skips this loop.
                for (String owner : owners) {   // owners after the known stations
                    out.add(Component.literal(owner).withStyle(ChatFormatting.AQUA));
                }
            }
        } else {
            // Without detail only a prompt for more is added, and the dedication, story and
            // provenance stay hidden.
            out.add(Component.translatable("tycooncollectibles.tip.more").withStyle(ChatFormatting.DARK_GRAY));
        }

        out.add(Component.translatable("tycooncollectibles.tip.full").withStyle(ChatFormatting.DARK_GRAY));
        if ("ball".equals(p.type())) {
            out.add(Component.translatable("tycooncollectibles.ball.hint").withStyle(ChatFormatting.DARK_GRAY));
        }
        if ("basketball".equals(p.type())) {
            out.add(Component.translatable("tycooncollectibles.basketball.hint").withStyle(ChatFormatting.DARK_GRAY));
        }

        // Narrowed to int to compare with born() and to pass to Valuation, whose methods take int
        // days.
        int day = (int) today.toEpochDay();
        // Before the piece exists, the event date is shown instead of a value, and this takes
        // precedence even over the flat replica price.
        if (day < p.born()) {
            out.add(Component.translatable("tycooncollectibles.tip.not_yet",
                    CalendarAPI.formatShort(p.event())).withStyle(ChatFormatting.RED));
        } else if (replica) {
            out.add(Component.translatable("tycooncollectibles.tip.value",
                    MoneyAPI.format(Valuation.REPLICA_CENTS)).withStyle(ChatFormatting.GOLD));
        } else {
            // The cased flag reaches Valuation.cents, which multiplies an uncased ball by 0.95: a
            // curve value of 200 dollars shows as 19000 cents instead of 20000; estimated()
            // chooses between the two value keys.
            out.add(Component.translatable(Valuation.estimated(p, day)
                            ? "tycooncollectibles.tip.value_estimated" : "tycooncollectibles.tip.value",
                    MoneyAPI.format(Valuation.cents(p, day, cased))).withStyle(ChatFormatting.GOLD));
        }
        return out;
    }

    /** The long-form text of a piece. */
    public static List<Component> dossier(Pieces.Piece p, LocalDate today) {
        // Defaults to an authentic piece with no extra owners.
        return dossier(p, today, false, List.of());
    }

    public static List<Component> dossier(Pieces.Piece p, LocalDate today,
                                          boolean replica, List<String> owners) {
        List<Component> lines = new ArrayList<>();
        ChatFormatting grey = ChatFormatting.GRAY;
        lines.add(Component.translatable("tycooncollectibles.tip.event",
                Component.translatable(p.key() + ".event"), CalendarAPI.formatShort(p.event()))
                .withStyle(ChatFormatting.WHITE));
        lines.add(Component.translatable("tycooncollectibles.dossier.specs",
                Component.translatable(p.key() + ".specs")).withStyle(grey));
        lines.add(replica
                ? Component.translatable("tycooncollectibles.tip.replica").withStyle(ChatFormatting.RED)
                : Component.translatable("tycooncollectibles.authenticity." + p.authenticity())
                        .withStyle(ChatFormatting.DARK_AQUA));
        // Unlike lines, the dedication here is a single unwrapped translatable that takes the
        // dedication text as its argument.
        if (p.dedication()) {
            lines.add(Component.translatable("tycooncollectibles.tip.dedication",
                    Component.translatable(p.key() + ".dedication"))
                    .withStyle(ChatFormatting.ITALIC, ChatFormatting.YELLOW));
        }
        lines.add(Component.translatable("tycooncollectibles.dossier.history")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        // historyParagraphs gives how many .history.N keys to read, starting at 0; a count of zero
        // leaves the heading with no paragraphs under it.
        for (int n = 0; n < p.historyParagraphs(); n++) {
            lines.add(Component.translatable(p.key() + ".history." + n).withStyle(grey));
        }

        lines.add(Component.translatable("tycooncollectibles.dossier.provenance")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        if (replica) {
            // A replica has no provenance to print.
            lines.add(Component.translatable("tycooncollectibles.dossier.imitation").withStyle(grey));
            // The replica path returns here, so owners, peak and record sale are never shown for a
            // replica.
            lines.add(Component.translatable("tycooncollectibles.dossier.value")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            lines.add(Component.translatable("tycooncollectibles.tip.value",
                    MoneyAPI.format(Valuation.REPLICA_CENTS)).withStyle(ChatFormatting.WHITE));
            return lines;
        }
        for (int n = 0; n < p.provenance().size(); n++) {
            Pieces.Station s = p.provenance().get(n);
            lines.add(Component.translatable(
                    s.documented() ? "tycooncollectibles.tip.station" : "tycooncollectibles.tip.station_unproven",
                    String.valueOf(s.year()),
                    Component.translatable(p.key() + ".prov." + n)).withStyle(grey));
        }
        for (String owner : owners) {
            lines.add(Component.literal(owner).withStyle(ChatFormatting.AQUA));
        }

        lines.add(Component.translatable("tycooncollectibles.dossier.value")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        int day = (int) today.toEpochDay();
        // Returning early before the piece exists also guards the peak call below, since
        // Valuation.peak returns null for such a day.
        if (day < p.born()) {
            lines.add(Component.translatable("tycooncollectibles.tip.not_yet",
                    CalendarAPI.formatShort(p.event())).withStyle(ChatFormatting.RED));
            return lines;
        }
        // Uses the two-argument cents, so the dossier value never applies the uncased ball
        // discount, unlike the tooltip lines.
        lines.add(Component.translatable(Valuation.estimated(p, day)
                        ? "tycooncollectibles.tip.value_estimated" : "tycooncollectibles.tip.value",
                MoneyAPI.format(Valuation.cents(p, day))).withStyle(ChatFormatting.WHITE));
        // Yields the highest curve point up to today, or a new point dated today when the
        // interpolated current value is higher.
        Pieces.Point peak = Valuation.peak(p, day);
        // Dollars become cents by rounding usd times 100, so 12.5 becomes 1250, and the point's
        // epoch day is turned back into a LocalDate for formatting.
        lines.add(Component.translatable("tycooncollectibles.dossier.peak",
                MoneyAPI.format(Math.round(peak.usd() * 100)),
                CalendarAPI.formatShort(LocalDate.ofEpochDay(peak.day()))).withStyle(grey));
        Pieces.Point rec = Valuation.record(p, day);
        // record only counts points of kind sold on or before today; when there are none, the
        // record_none line is shown.
        lines.add(rec == null
                ? Component.translatable("tycooncollectibles.dossier.record_none").withStyle(grey)
                : Component.translatable("tycooncollectibles.dossier.record",
                        MoneyAPI.format(Math.round(rec.usd() * 100)),
                        CalendarAPI.formatShort(LocalDate.ofEpochDay(rec.day()))).withStyle(grey));
        return lines;
    }

    /** Resolve a lang key (framed by another key if given) and wrap to WIDTH. */
    static List<Component> wrap(String frame, String key) {
        Language lang = Language.getInstance();
        String text = lang.getOrDefault(key);
        if (frame != null) {
            // Every %s in the frame text is replaced by the resolved text, so a frame without %s
            // drops that text entirely.
            text = lang.getOrDefault(frame).replace("%s", text);
        }
        List<Component> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Splitting on single spaces means repeated spaces yield empty words, which still add a
        // separator.
        for (String word : text.split(" ")) {
            // A line is flushed only when it is non-empty and adding the word would exceed WIDTH:
            // with 40 characters buffered, a 5-letter word gives 40+1+5=46 > 44, so the 40 go out
            // first; the first word of a line is always taken, however long.
            if (line.length() > 0 && line.length() + 1 + word.length() > WIDTH) {
                out.add(Component.literal(line.toString()));
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        // Flushes the last partial line; an empty text yields an empty list, because its lone
        // empty word never lengthens the buffer.
        if (line.length() > 0) out.add(Component.literal(line.toString()));
        return out;
    }
}
