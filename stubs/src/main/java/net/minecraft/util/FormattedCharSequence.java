// Stand-in for Minecraft's FormattedCharSequence: a line of styled characters, ready to draw.
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds every character to the sink; false if the sink stopped. */
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                // A lone surrogate is fed as it is here. Minecraft feeds U+FFFD instead.
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp))
                    return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence part : parts)
                if (!part.accept(sink))
                    return false;
            return true;
        };
    }
}
