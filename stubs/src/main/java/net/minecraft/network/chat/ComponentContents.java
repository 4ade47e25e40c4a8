// Stand-in for Minecraft's ComponentContents: what a component shows (plain text or a translation).
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);
}
