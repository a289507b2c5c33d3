package com.example.seedgen;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the game in a child JVM through the stand-in launcher, so the mixins are applied as in a real start. */
public final class GameRun {
    private static final String LAUNCHER = "net.fabricmc.loader.impl.launch.StandInLauncher";
    private static final long TIMEOUT_SECONDS = 180;

    private GameRun() {
    }

    /** Returns the run's combined stdout and stderr; fails when it exits with an error or does not end in time. */
    public static String run(Path gameDir, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), LAUNCHER, "--gameDir", gameDir.toString()));
        command.addAll(List.of(args));
        File log = Files.createTempFile("seedgen-run", ".log").toFile();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
                throw new AssertionError("Game run did not end within " + TIMEOUT_SECONDS + " s:\n" + Files.readString(log.toPath()));
            }
            String output = Files.readString(log.toPath());
            if (process.exitValue() != 0) {
                throw new AssertionError("Game run exited with " + process.exitValue() + ":\n" + output);
            }
            return output;
        } finally {
            log.delete();
        }
    }

    /** Writes a radius-0 config with seed 42 for server mp.test, then runs on that server and types /seedgen at the end. */
    public static String runOnServer(Path gameDir, boolean freecam, String... args) throws IOException, InterruptedException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/seedgen.json"), "{\"enable\":true,\"threads\":2,\"radius\":0,"
                + "\"generateForFreecam\":" + freecam + ",\"generateForWorldMapCenter\":true,\"seeds\":{\"mp.test\":42}}");
        List<String> all = new ArrayList<>(List.of("--server", "mp.test", "--command", "/seedgen@end"));
        all.addAll(List.of(args));
        return run(gameDir, all.toArray(String[]::new));
    }
}
