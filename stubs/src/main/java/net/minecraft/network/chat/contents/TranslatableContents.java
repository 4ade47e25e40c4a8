// Stand-in for Minecraft's TranslatableContents: a language key plus arguments for its %s / %1$s slots.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final Object[] args;
    // The translation split into pieces, for the language it was made with.
    private Language decomposedWith;
    private List<FormattedText> decomposed;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    private List<FormattedText> decompose() {
        Language language = Language.getInstance();
        if (language != decomposedWith) {
            String text = language.getOrDefault(key);
            List<FormattedText> parts = new ArrayList<>();
            try {
                Matcher m = FORMAT.matcher(text);
                int pos = 0;
                int next = 0;
                while (m.find(pos)) {
                    if (m.start() > pos)
                        parts.add(FormattedText.of(text.substring(pos, m.start())));
                    String spec = m.group();
                    if (spec.equals("%%"))
                        parts.add(FormattedText.of("%"));
                    else if (m.group(2).equals("s"))
                        parts.add(arg(m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++));
                    else
                        throw new IllegalArgumentException("Unsupported format '" + spec + "'");
                    pos = m.end();
                }
                if (pos < text.length())
                    parts.add(FormattedText.of(text.substring(pos)));
            } catch (IllegalArgumentException e) {
                // Like Minecraft: a broken translation shows as it is.
                parts = List.of(FormattedText.of(text));
            }
            decomposed = parts;
            decomposedWith = language;
        }
        return decomposed;
    }

    private FormattedText arg(int i) {
        if (i < 0 || i >= args.length)
            throw new IllegalArgumentException("No argument " + i + " for " + key);
        Object a = args[i];
        return a instanceof Component c ? c : FormattedText.of(String.valueOf(a));
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer, style);
            if (r.isPresent())
                return r;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
