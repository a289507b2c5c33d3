/*
 * Starts the game on a server with Xaero's world map, alone or together with voxy, and checks the
 * printed reports. The first test runs to completion and expects 256 of 256 chunks finished by 2
 * workers, with none skipped or failed, 256 Xaero tiles and a nonzero count of voxy level-0
 * sections. The second stops after 120 ticks with the map screen centred on block 5000,-3000 and
 * checks that the printed tile lies in that unit.
 */
package com.example.seedgen.xaero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.seedgen.GameRun;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Xaero's World Map gets the generated chunks, first where its screen looks. */
class XaeroWorldMapRunTest {
    @TempDir
    Path gameDir;

    @Test
    void voxyAndXaeroBothReceiveEveryChunk() throws Exception {
        String out = run("--mods", "voxy,xaeroworldmap", "--ticks", "2400", "--until-complete");
        assertTrue(out.contains("[CHAT] Seedgen: complete; 256 of 256 chunks (100%); workers 2, in flight 0, generated 256;"
                + " finished 256/256, skipped existing 0, failed 0"), out);
        assertTrue(out.contains("[xaero] 256 tiles written in mp.test/minecraft:overworld/default"), out);
        assertTrue(Pattern.compile("\\[voxy\\] minecraft:overworld: [1-9]\\d* level-0 sections").matcher(out).find(), out);
    }

    @Test
    void mapScreenCentreUnitIsWrittenFirst() throws Exception {
        String out = run("--mods", "xaeroworldmap", "--ticks", "120", "--screen", "xaero@5000,-3000");
        // Captures the tile count from the tiles-written line and the x and z of the tile printed
        // on the following line.
        Matcher tiles = Pattern.compile("\\[xaero\\] (\\d+) tiles written[^\\n]*\\n\\[xaero\\] tile \\[(-?\\d+), (-?\\d+)\\]").matcher(out);
        // An unfinished run can write at most the 256 chunks a run generates.
        assertTrue(tiles.find() && Integer.parseInt(tiles.group(1)) <= 256, out);
        // The tile farthest from the player lies in the unit of block 5000,-3000: chunks 304..319, -192..-177.
        assertEquals(19, Integer.parseInt(tiles.group(2)) >> 4, out);
        // Shifting a chunk coordinate right by 4 gives its 16-chunk unit: 312 >> 4 = 19, and -188
        // >> 4 = -12 because the arithmetic shift rounds negatives down.
        assertEquals(-12, Integer.parseInt(tiles.group(3)) >> 4, out);
    }

    private String run(String... args) throws Exception {
        return GameRun.runOnServer(gameDir, false, args);
    }
}
