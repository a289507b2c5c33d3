/*
 * End-to-end check that one unit of 256 chunks (16 by 16) generated into Voxy matches between a
 * multiplayer server and a singleplayer world. The server has seed 42 configured and the
 * singleplayer world is created with seed 42. The game runs twice through GameRun, and the printed
 * chat and voxy lines are parsed with regular expressions. Both runs must show the simplified
 * terrain and the left-out blocks, and they must print the same column at x=8, z=8.
 */
package com.example.seedgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One unit generated into Voxy on a server and in singleplayer, for the same seed. */
class GenerationRunTest {
    /**
     * Blocks the virtual generation must not produce in either run. Each must be printed with a
     * count of 0.
     */
    private static final String[] LEFT_OUT = {"iron_ore", "deepslate_iron_ore", "raw_iron_block", "spawner",
            "mossy_cobblestone", "cave_vines", "rail", "cobweb"};

    @Test
    void serverAndSingleplayerGenerateTheSameUnitIntoVoxy(@TempDir Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // Only seeds is set, so the other settings keep their defaults, including radius 0, a
        // single unit.
        Files.writeString(gameDir.resolve("config/seedgen.json"), "{\"seeds\":{\"mp.test\":42}}");
        // Complete at tick 600, then away to the next unit and back: the unit Voxy holds is skipped.
        String server = GameRun.run(gameDir, "--mods", "voxy", "--server", "mp.test", "--pos", "8,80,8", "--ticks", "3000",
                "--until-complete", "--command", "/seedgen@600", "--walk", "300,8@600", "--walk", "8,8@640",
                "--command", "/seedgen@end");
        // The /seedgen at tick 600 must show the unit complete, with every chunk generated and
        // none skipped.
        assertTrue(server.contains("[CHAT] Seedgen: complete; 256 of 256 chunks (100%); workers 2, in flight 0, "
                + "generated 256; finished 256/256, skipped existing 0, failed 0"), server);
        // After walking to x=300 at tick 600 and back to x=8 at tick 640, the final /seedgen must
        // show all 256 chunks skipped as already held.
        assertTrue(server.contains("finished 256/256, skipped existing 256, failed 0"), server);
        String singleplayer = GameRun.run(gameDir, "--mods", "voxy", "--singleplayer", "42", "--pos", "8,80,8",
                "--ticks", "3000", "--until-complete", "--command", "/seedgen@end");
        assertTrue(singleplayer.contains("[CHAT] Seedgen: complete; 256 of 256 chunks"), singleplayer);
        for (String run : new String[] {server, singleplayer}) {
            // Runs the same checks on the output of each run.
            assertTrue(count(run, "level-0 sections", "(\\d+) level-0 sections") > 0, run);
            // Simplified terrain: flat bedrock on the two bottom layers.
            assertTrue(column(run).endsWith("minecraft:bedrock x2"), run);
            for (String block : LEFT_OUT) {
                assertEquals(0, count(run, block, "count minecraft:" + block + ": (\\d+)"), block);
            }
            // Only the number in parentheses, the water below y 0, must be zero; water at or above
            // y 0 is allowed.
            assertEquals(0, count(run, "water below y 0", "count minecraft:water: \\d+ \\(below y 0: (\\d+)\\)"));
            // Trees and village planks must still appear, showing that features and structures the
            // rules keep do generate.
            assertTrue(count(run, "trees", "count minecraft:oak_log: (\\d+)") > 0, run);
            assertTrue(count(run, "village", "count minecraft:oak_planks: (\\d+)") > 0, run);
        }
        // The same seed must give the identical column text on the server and in singleplayer.
        assertEquals(column(server), column(singleplayer));
    }

    private static String column(String run) {
        // Only the first column line printed for x=8, z=8 is used. If there is none, the test
        // fails with the whole output.
        Matcher matcher = Pattern.compile("\\[voxy] column x=8 z=8: (.*)").matcher(run);
        assertTrue(matcher.find(), run);
        return matcher.group(1);
    }

    private static int count(String run, String what, String regex) {
        // The first match wins, and group 1 must hold the number. If there is no match, the test
        // fails with the output and the label.
        Matcher matcher = Pattern.compile(regex).matcher(run);
        assertTrue(matcher.find(), what + " not printed:\n" + run);
        return Integer.parseInt(matcher.group(1));
    }
}
