// Stand-in for Fabric Loader's FabricLoader (host loader, not served by any registry): plain, only what Seedgen calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Path getGameDir();

    Path getConfigDir();

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
