// Stand-in for Fabric Loader's loader state (host loader, not served by any registry): the mods and entrypoints of this run.
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static FabricLoaderImpl INSTANCE;

    private final Path gameDir;
    private final Set<String> mods;
    private final Map<String, List<String>> entrypoints;
    private final ClassLoader gameClassLoader;

    public FabricLoaderImpl(Path gameDir, Set<String> mods, Map<String, List<String>> entrypoints, ClassLoader gameClassLoader) {
        this.gameDir = gameDir;
        this.mods = mods;
        this.entrypoints = entrypoints;
        this.gameClassLoader = gameClassLoader;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        // Only resolves the path; Fabric Loader creates a missing config directory.
        return gameDir.resolve("config");
    }

    /** Creates one instance per class named under the key, through the game class loader. */
    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        // Each call makes new instances; Fabric Loader makes each entrypoint once and reuses it.
        List<T> result = new ArrayList<>();
        for (String className : entrypoints.getOrDefault(key, List.of())) {
            try {
                Class<?> entrypointClass = Class.forName(className, true, gameClassLoader);
                result.add(type.cast(entrypointClass.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException exception) {
                throw new RuntimeException("Cannot create entrypoint " + className + " for " + key, exception);
            }
        }
        return result;
    }
}
