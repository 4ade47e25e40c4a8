/*
 * Runs the mod's registered game tests through the game test server, inside one started host, and
 * requires every result to pass. A second test fetches the mod's config screen from its registered
 * screen factory, as the mods list would.
 */
package com.obnerel.tycooncollectibles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.host.Host;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.gametest.GameTestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The author's game tests, run as the game test server runs them. */
class GameTestsTest {

    @Test
    void theGameTestsPass(@TempDir Path run) {
        try (Host host = Host.start(run, true)) {
            List<GameTestServer.Result> results = GameTestServer.runAll(host);
            // The count must be updated whenever a game test is added or removed.
            assertEquals(38, results.size(), "game tests found");
            List<GameTestServer.Result> failed = results.stream().filter(r -> !r.passed()).toList();
            assertTrue(failed.isEmpty(), "failed: " + failed);
        }
    }

    @Test
    void theModsListOpensTheConfigScreen(@TempDir Path run) {
        try (Host host = Host.start(run, true)) {
            ModContainer mod = ModList.get().getModContainerById(TycoonCollectibles.MODID).orElseThrow();
            Screen screen = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                    .createScreen(mod, null);
            assertTrue(screen instanceof ConfigurationScreen, "screen " + screen);
        }
    }
}
