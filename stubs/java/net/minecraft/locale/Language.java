// Stand-in for Minecraft's Language (host game, not served by any registry): the en_us translations of the loaded mods.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    /** Loaded on first use: assets/<mod id>/lang/en_us.json of every fabric.mod.json on the class path. */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load(Language.class.getClassLoader()));
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    private static Map<String, String> load(ClassLoader loader) {
        Map<String, String> translations = new HashMap<>();
        try {
            for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
                String modId = read(modJson.openStream()).get("id").getAsString();
                InputStream lang = loader.getResourceAsStream("assets/" + modId + "/lang/en_us.json");
                if (lang != null) {
                    for (Map.Entry<String, JsonElement> entry : read(lang).entrySet()) {
                        translations.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        } catch (IOException exception) {
            // An unreadable mod or language file stops the load with an unchecked exception here,
            // unlike Minecraft, whose default language logs the read error and carries on.
            throw new UncheckedIOException(exception);
        }
        return translations;
    }

    private static JsonObject read(InputStream stream) throws IOException {
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
