// Stand-in for Minecraft's FormattedText: text made of styled pieces that can be visited in order.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface FormattedText {
    FormattedText EMPTY = new FormattedText() {
        @Override
        public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
            return Optional.empty();
        }
    };

    /** Calls the consumer with each piece and its style (resolved against parent); stops at the first result. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent);

    default String getString() {
        StringBuilder b = new StringBuilder();
        visit((style, text) -> {
            b.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return b.toString();
    }

    static FormattedText of(String text) {
        return of(text, Style.EMPTY);
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
                return consumer.accept(style.applyTo(parent), text);
            }
        };
    }

    static FormattedText composite(FormattedText... parts) {
        return composite(List.of(parts));
    }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
                for (FormattedText part : parts) {
                    Optional<T> r = part.visit(consumer, parent);
                    if (r.isPresent())
                        return r;
                }
                return Optional.empty();
            }
        };
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
