// Stand-in for Minecraft's Font: fixed metrics, every character 6 px wide, lines 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Every character is this wide; lines are 9 px apart. */
    public static final int CHAR_WIDTH = 6;
    private final StringSplitter splitter = new StringSplitter();

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] n = {0};
        text.accept((index, style, codePoint) -> {
            n[0]++;
            return true;
        });
        return n[0] * CHAR_WIDTH;
    }

    /** Wraps {@code text} to lines no wider than {@code maxWidth}, styles kept. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (FormattedText line : splitter.splitLines(text, maxWidth, Style.EMPTY)) {
            out.add(Language.getInstance().getVisualOrder(line));
        }
        return out;
    }

    /** The head of {@code text} that fits in {@code maxWidth}. */
    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        return splitter.headByWidth(text, maxWidth, Style.EMPTY);
    }

    public StringSplitter getSplitter() {
        return splitter;
    }
}
