/*
 * Checks the exact /seedgen chat line in four start states: disabled, no seed for the server,
 * destination not ready, and unsupported dimension. Each case rewrites or deletes the config, then
 * runs the game on the same server for two ticks with /seedgen at tick 1.
 */
package com.example.seedgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the game from the README's start command and asks /seedgen why nothing is generated. */
class SeedgenStartTest {
    private static final String SERVER = "play.example.org";

    @TempDir
    Path gameDir;

    @Test
    void seedgenTellsWhyItDoesNotGenerate() throws Exception {
        assertSeedgenSays("{\"enable\": false}", "Seedgen: disabled");

        // Without a config file the defaults are written, and they hold no seed for the server.
        assertSeedgenSays(null, "Seedgen: no seed for this server");
        // With no file present, the run writes the defaults, as SeedgenConfig.load does.
        assertTrue(Files.exists(gameDir.resolve("config/seedgen.json")));

        String withSeed = "{\"seeds\": {\"" + SERVER + "\": 42}}";
        assertSeedgenSays(withSeed, "Seedgen: destination not ready");
        assertSeedgenSays(withSeed, "Seedgen: unsupported dimension minecraft:custom", "--dimension", "minecraft:custom");
    }

    private void assertSeedgenSays(String config, String expected, String... extraArgs) throws Exception {
        Path file = gameDir.resolve("config/seedgen.json");
        // The file is deleted first so that no case sees the file left by the previous run. A null
        // config leaves no file at all.
        Files.deleteIfExists(file);
        if (config != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        List<String> args = new ArrayList<>(List.of("--server", SERVER, "--ticks", "2", "--command", "/seedgen@1"));
        args.addAll(List.of(extraArgs));
        String output = GameRun.run(gameDir, args.toArray(String[]::new));
        // A whole output line must equal the expected text, so a message with extra detail would
        // not match.
        assertTrue(output.lines().anyMatch(("[CHAT] " + expected)::equals), output);
    }
}
