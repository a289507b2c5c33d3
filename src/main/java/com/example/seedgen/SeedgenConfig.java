package com.example.seedgen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings read from config/seedgen.json in the game directory. Fields missing from the file keep
 * their defaults; a missing file is written with the defaults.
 */
public final class SeedgenConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enable = true;
    public int threads = 2;
    /** Generation radius around the player in chunks, rounded up to whole 16-chunk units. */
    public int radius = 0;
    public boolean generateForFreecam = false;
    public boolean generateForWorldMapCenter = true;
    /** World seed per multiplayer server address, for example "play.example.org" -> 12345. */
    public Map<String, Long> seeds = new HashMap<>();

    public static SeedgenConfig load(Path gameDir) {
        Path file = gameDir.resolve("config").resolve("seedgen.json");
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    SeedgenConfig config = GSON.fromJson(reader, SeedgenConfig.class);
                    // An empty file reads as null.
                    return config != null ? config : new SeedgenConfig();
                }
            }
            SeedgenConfig defaults = new SeedgenConfig();
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(defaults));
            return defaults;
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read or write " + file, exception);
        }
    }
}
