/*
 * Holds per-thread generation context: a seed, a structure template manager and a chunk generator,
 * each in its own `ThreadLocal`. `call` and `run` install values for the length of an action and
 * restore the caller's previous values afterwards, even when the action throws, so contexts can
 * nest. The getters return the innermost values. `isVirtualWorldActive` is true only while a `run`
 * that was given a generator is executing.
 */
package com.example.seedgen.core;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class WorldgenSeedContext {
    /**
     * Boxed so that null means no seed is active on this thread.
     */
    private static final ThreadLocal<Long> SEED = new ThreadLocal<>();
    private static final ThreadLocal<StructureTemplateManager> TEMPLATES = new ThreadLocal<>();
    private static final ThreadLocal<ChunkGenerator> GENERATOR = new ThreadLocal<>();

    private WorldgenSeedContext() {
    }

    public static <T> T call(long seed, Supplier<T> action) {
        Long previous = SEED.get();
        SEED.set(seed);
        try {
            return action.get();
        } finally {
            // Removing, rather than setting null, leaves no entry behind on a thread with no outer
            // context.
            if (previous == null) SEED.remove();
            else SEED.set(previous);
        }
    }

    public static void run(long seed, Runnable action) {
        run(seed, null, action);
    }

    public static void run(long seed, StructureTemplateManager templates, Runnable action) {
        run(seed, templates, null, action);
    }

    public static void run(long seed, StructureTemplateManager templates, ChunkGenerator generator, Runnable action) {
        StructureTemplateManager previousTemplates = TEMPLATES.get();
        ChunkGenerator previousGenerator = GENERATOR.get();
        // A null argument clears the slot for the inner action instead of inheriting the outer
        // value, so nested runs without a generator are not treated as virtual.
        if (templates == null) TEMPLATES.remove();
        else TEMPLATES.set(templates);
        if (generator == null) GENERATOR.remove();
        else GENERATOR.set(generator);
        // The inner `finally` restores templates and the generator first, then `call` restores the
        // seed.
        call(seed, () -> {
            try {
                action.run();
                return null;
            } finally {
                // Restore the caller's thread-local state
                if (previousTemplates == null) TEMPLATES.remove();
                else TEMPLATES.set(previousTemplates);
                if (previousGenerator == null) GENERATOR.remove();
                else GENERATOR.set(previousGenerator);
            }
        });
    }

    public static StructureTemplateManager templates() {
        return TEMPLATES.get();
    }

    public static ChunkGenerator generator() {
        return GENERATOR.get();
    }

    public static boolean isVirtualWorldActive() {
        return GENERATOR.get() != null;
    }

    /**
     * The context seed wins over the level's own seed; outside any context, a null level is an
     * error rather than a default.
     */
    public static long seedOrLevel(ServerLevel level) {
        Long seed = SEED.get();
        if (seed != null) return seed;
        if (level == null) throw new IllegalStateException("No virtual world seed is active");
        return level.getSeed();
    }
}
