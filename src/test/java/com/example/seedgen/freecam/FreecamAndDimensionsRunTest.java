/*
 * Game runs on server mp.test with seed 42 and radius 0 that check freecam priority and generation
 * in the other dimensions. The freecam run uses the Xaero map and checks the first tile it writes.
 * The Nether and End runs use Voxy and must print the full completion line.
 */
package com.example.seedgen.freecam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.seedgen.GameRun;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The freecam camera's unit comes first; the Nether and the End generate to completion. */
class FreecamAndDimensionsRunTest {
    /**
     * A complete unit with all 256 chunks generated, none skipped and none failed.
     */
    private static final String COMPLETE = "[CHAT] Seedgen: complete; 256 of 256 chunks (100%); workers 2, in flight 0,"
            + " generated 256; finished 256/256, skipped existing 0, failed 0";

    @TempDir
    Path gameDir;

    @Test
    void freecamUnitIsGeneratedFirst() throws Exception {
        // With freecam enabled, the camera sits at (5000, 80, -3000) while the player stays where
        // the run puts it. The run lasts 120 ticks.
        String out = run(true, "--mods", "xaeroworldmap", "--ticks", "120", "--camera", "5000,80,-3000");
        // Captures the count of tiles written and the coordinates on the tile line directly after
        // it.
        Matcher tiles = Pattern.compile("\\[xaero\\] (\\d+) tiles written[^\\n]*\\n\\[xaero\\] tile \\[(-?\\d+), (-?\\d+)\\]").matcher(out);
        // No more than one unit's 256 tiles may have been written.
        assertTrue(tiles.find() && Integer.parseInt(tiles.group(1)) <= 256, out);
        // The tile farthest from the player lies in the camera's unit: chunks 304..319, -192..-177.
        assertEquals(19, Integer.parseInt(tiles.group(2)) >> 4, out);
        assertEquals(-12, Integer.parseInt(tiles.group(3)) >> 4, out);
    }

    @Test
    void netherGeneratesWithoutSkyLight() throws Exception {
        String out = run(false, "--mods", "voxy", "--ticks", "2400", "--until-complete", "--dimension", "the_nether");
        assertTrue(out.contains(COMPLETE), out);
        assertTrue(Pattern.compile("\\[voxy\\] minecraft:the_nether: [1-9]\\d* level-0 sections").matcher(out).find(), out);
        // In the Nether the highest sky light written is 0.
        assertTrue(out.contains("[voxy] max sky light: 0"), out);
    }

    @Test
    void endGenerates() throws Exception {
        String out = run(false, "--mods", "voxy", "--ticks", "2400", "--until-complete", "--dimension", "the_end");
        assertTrue(out.contains(COMPLETE), out);
        assertTrue(Pattern.compile("\\[voxy\\] minecraft:the_end: [1-9]\\d* level-0 sections").matcher(out).find(), out);
    }

    private String run(boolean freecam, String... args) throws Exception {
        // Each run writes its config with the given freecam setting, then runs on mp.test with
        // /seedgen at the end.
        return GameRun.runOnServer(gameDir, freecam, args);
    }
}
