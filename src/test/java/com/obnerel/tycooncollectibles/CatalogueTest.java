/*
 * Starts a host without a client and checks where a piece's texts come from. A bat's hover name
 * must be its language-file translation, not its raw key. Every catalogued piece's tooltip lines
 * and dossier must then resolve all translation keys.
 */
package com.obnerel.tycooncollectibles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.value.PieceText;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.neoforged.host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A piece's texts, from the catalogue and the language files the mod ships. */
class CatalogueTest {

    @Test
    void aPieceIsNamedAndEveryPiecesTextsResolve(@TempDir Path run) {
        try (Host host = Host.start(run, false)) {
            Pieces.Piece bat = Pieces.get().piece("opening_day_bat_1923");
            String name = CollectibleItem.of(bat).getHoverName().getString();
            // getOrDefault returns the key itself when no translation exists, so this equality
            // alone would also pass with both sides raw; the next assertion rules that out.
            assertEquals(Language.getInstance().getOrDefault(bat.key()), name);
            assertFalse(name.equals(bat.key()), "name from the language file");
            // Every piece, the ticket among them, has the texts of its tooltip and dossier.
            for (Pieces.Piece p : Pieces.get().all()) {
                // Tooltip lines and dossier for one fixed day are joined into one text so that a
                // failure prints everything at once.
                String text = Stream.concat(PieceText.lines(p, LocalDate.of(2026, 1, 1), true).stream(),
                        PieceText.dossier(p, LocalDate.of(2026, 1, 1)).stream())
                        .map(Component::getString).collect(Collectors.joining("\n"));
                // Any text still containing the mod's key prefix is a translation key that was
                // left unresolved.
                assertFalse(text.contains("tycooncollectibles."), "raw key left:\n" + text);
            }
        }
    }
}
