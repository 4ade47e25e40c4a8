package com.obnerel.tycooncollectibles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.neoforged.host.Host;
import net.neoforged.neoforge.gametest.GameTestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The author's game tests, run as the game test server runs them. */
class GameTestsTest {

    @Test
    void theGameTestsPass(@TempDir Path run) {
        try (Host host = Host.start(run, true)) {
            List<GameTestServer.Result> results = GameTestServer.runAll(host);
            assertEquals(38, results.size(), "game tests found");
            List<GameTestServer.Result> failed = results.stream().filter(r -> !r.passed()).toList();
            assertTrue(failed.isEmpty(), "failed: " + failed);
        }
    }
}
