/*
 * Starts the game on a server in a fresh temporary game directory through GameRun.runOnServer and
 * checks the text it prints. The first test runs until generation is complete with voxy, Xaero's
 * map and JourneyMap loaded, and checks each map's report and the saved day image of region 0,0.
 * It then runs again with JourneyMap alone and expects every chunk to be skipped as already saved.
 * The second test runs 120 ticks with JourneyMap's screen centred on block 5000,-3000.
 */
package com.example.seedgen.journeymap;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.seedgen.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JourneyMap region images get the generated chunks, first where the fullscreen map looks. */
class JourneyMapRunTest {
    /**
     * JUnit gives each test its own directory, so the second run inside the first test sees the
     * files the first run saved.
     */
    @TempDir
    Path gameDir;

    @Test
    void allMapsReceiveEveryChunkAndASecondRunSkipsTheSavedOnes() throws Exception {
        String out = run("--mods", "voxy,xaeroworldmap,journeymap", "--ticks", "2400", "--until-complete");
        assertTrue(out.contains("generated 256; finished 256/256, skipped existing 0, failed 0"), out);
        assertTrue(Pattern.compile("\\[voxy\\] minecraft:overworld: [1-9]\\d* level-0 sections").matcher(out).find(), out);
        assertTrue(out.contains("[xaero] 256 tiles written in mp.test/minecraft:overworld/default"), out);
        Path image = gameDir.resolve("journeymap/data/mp.test/overworld/day/0,0.png");
        assertTrue(Files.isRegularFile(image), out);
        // A region image has 32 by 32 = 1024 chunk cells, and 256 marked cells means each
        // generated chunk landed in region 0,0.
        assertTrue(out.contains("[journeymap] " + image + ": 256 of 1024 chunk cells hold an opaque pixel"), out);

        out = run("--mods", "journeymap", "--ticks", "2400", "--until-complete");
        // Workers scanning the same region at once may generate a chunk before it is found saved; it is still skipped.
        assertTrue(out.contains("[CHAT] Seedgen: complete; 256 of 256 chunks"), out);
        assertTrue(out.contains("finished 256/256, skipped existing 256, failed 0"), out);
    }

    @Test
    void fullscreenCentreUnitIsRenderedFirst() throws Exception {
        String out = run("--mods", "journeymap", "--ticks", "120", "--screen", "journeymap@5000,-3000");
        assertTrue(out.contains("[journeymap] region images written: 1"), out);
        // Block 5000,-3000 lies in chunk 312,-188, region 9,-6.
        Matcher cells = Pattern.compile("day/9,-6\\.png: (\\d+) of 1024 chunk cells").matcher(out);
        // At least one cell must be drawn in the centred region, and never more than the 256
        // chunks a run generates.
        assertTrue(cells.find() && Integer.parseInt(cells.group(1)) > 0 && Integer.parseInt(cells.group(1)) <= 256, out);
    }

    private String run(String... args) throws Exception {
        return GameRun.runOnServer(gameDir, false, args);
    }
}
