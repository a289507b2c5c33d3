// Stand-in for Fabric Loader's launcher (host loader, not served by any registry): reads fabric.mod.json, applies its mixins, starts the game.
package net.fabricmc.loader.impl.launch;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * Usage: {@code StandInLauncher [--gameDir DIR] [--mods id,id,...] [game args...]}. The mod ids given, those of every
 * fabric.mod.json on the class path, "minecraft" and "fabricloader" are loaded. The remaining arguments go to the game main.
 */
public final class StandInLauncher {
    private static final String GAME_MAIN = "net.minecraft.client.main.Main";

    private StandInLauncher() {
    }

    public static void main(String[] args) throws Throwable {
        Path gameDir = Path.of(".");
        Set<String> mods = new HashSet<>(List.of("minecraft", "fabricloader"));
        List<String> gameArgs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir") && i + 1 < args.length) {
                gameDir = Path.of(args[++i]);
            } else if (args[i].equals("--mods") && i + 1 < args.length) {
                for (String id : args[++i].split(",")) {
                    if (!id.isBlank()) {
                        mods.add(id.trim());
                    }
                }
            } else {
                gameArgs.add(args[i]);
            }
        }

        ClassLoader parent = StandInLauncher.class.getClassLoader();
        Map<String, List<String>> entrypoints = new HashMap<>();
        List<String> mixinConfigs = new ArrayList<>();
        // Only class-path fabric.mod.json files count; Fabric Loader also loads mods from the game
        // directory's mods folder.
        for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // No dependency or version checks run, unlike Fabric Loader, which stops the launch on
            // unmet depends.
            mods.add(mod.get("id").getAsString());
            JsonObject modEntrypoints = mod.getAsJsonObject("entrypoints");
            if (modEntrypoints != null) {
                for (Map.Entry<String, JsonElement> entry : modEntrypoints.entrySet()) {
                    // Entries must be class-name strings; Fabric Loader also accepts objects
                    // naming an adapter and a value.
                    for (JsonElement className : entry.getValue().getAsJsonArray()) {
                        entrypoints.computeIfAbsent(entry.getKey(), key -> new ArrayList<>()).add(className.getAsString());
                    }
                }
            }
            JsonArray modMixins = mod.getAsJsonArray("mixins");
            if (modMixins != null) {
                for (JsonElement config : modMixins) {
                    // Entries must be strings; Fabric Loader also accepts objects with config and
                    // environment fields.
                    mixinConfigs.add(config.getAsString());
                }
            }
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs) {
            Mixins.addConfiguration(config);
        }
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.gotoDefaultPhase();
        GameClassLoader gameClassLoader = new GameClassLoader(parent, service.createTransformer());
        service.setGameClassLoader(gameClassLoader);
        FabricLoaderImpl.INSTANCE = new FabricLoaderImpl(gameDir, mods, entrypoints, gameClassLoader);

        Thread.currentThread().setContextClassLoader(gameClassLoader);
        Method main = Class.forName(GAME_MAIN, true, gameClassLoader).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) gameArgs.toArray(String[]::new));
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
    }
}
