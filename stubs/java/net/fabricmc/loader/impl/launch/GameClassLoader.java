// Stand-in for Fabric Loader's transforming class loader (host loader, not served by any registry): game, mod and map-mod classes pass through Mixin.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Defines game, mod and map-mod classes itself after Mixin transformed them; every other class comes from the parent. */
final class GameClassLoader extends ClassLoader {
    private static final List<String> TRANSFORMED_PACKAGES = List.of("net.minecraft.", "com.mojang.", "com.example.seedgen.",
            "xaero.", "journeymap.", "me.cortex.", "net.fabricmc.fabric.");

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("seedgen-game", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (TRANSFORMED_PACKAGES.stream().noneMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = StandInMixinService.readClassBytes(getParent(), name);
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
                byte[] transformed = transformer.transformClassBytes(name, name, bytes);
                if (transformed == null) {
                    throw new ClassNotFoundException(name);
                }
                loaded = defineClass(name, transformed, 0, transformed.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
