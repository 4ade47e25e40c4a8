// Stand-in for Minecraft's StringSplitter: word wrapping and cutting of styled text at 6 px per character.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    /** The text as one code point per entry, with the style of each. */
    private record Chars(List<Integer> codes, List<Style> styles) {
        static Chars of(FormattedText text, Style base) {
            Chars c = new Chars(new ArrayList<>(), new ArrayList<>());
            text.visit((style, s) -> {
                s.codePoints().forEach(cp -> {
                    c.codes.add(cp);
                    c.styles.add(style);
                });
                return Optional.empty();
            }, base);
            return c;
        }

        /** The range [from, to) as styled runs. */
        FormattedText slice(int from, int to) {
            List<FormattedText> runs = new ArrayList<>();
            int i = from;
            while (i < to) {
                int j = i;
                StringBuilder sb = new StringBuilder();
                while (j < to && styles.get(j).equals(styles.get(i))) sb.appendCodePoint(codes.get(j++));
                runs.add(FormattedText.of(sb.toString(), styles.get(i)));
                i = j;
            }
            return FormattedText.composite(runs);
        }
    }

    /** Breaks at spaces (or mid-word when a word is too long) and at newlines. */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        Chars c = Chars.of(text, style);
        int perLine = Math.max(1, maxWidth / Font.CHAR_WIDTH);
        List<FormattedText> lines = new ArrayList<>();
        int start = 0, n = c.codes.size();
        while (start < n) {
            int end = start, space = -1;
            while (end < n && c.codes.get(end) != '\n' && end - start < perLine) {
                if (c.codes.get(end) == ' ') space = end;
                end++;
            }
            if (end < n && c.codes.get(end) == '\n') {
                lines.add(c.slice(start, end));
                start = end + 1;
            } else if (end < n && c.codes.get(end) != ' ' && space > start) {
                lines.add(c.slice(start, space));
                start = space + 1;
            } else {
                lines.add(c.slice(start, end));
                start = end;
                while (start < n && c.codes.get(start) == ' ') start++;
            }
        }
        if (lines.isEmpty()) lines.add(FormattedText.EMPTY);
        return lines;
    }

    /** The first characters of {@code text} that fit in {@code maxWidth}. */
    public FormattedText headByWidth(FormattedText text, int maxWidth, Style style) {
        Chars c = Chars.of(text, style);
        return c.slice(0, Math.min(c.codes.size(), Math.max(0, maxWidth / Font.CHAR_WIDTH)));
    }
}
