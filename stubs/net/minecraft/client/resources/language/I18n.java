// Stand-in for the game's translations: en_us.json of minecraft and of every mod's namespace, read from the classpath.
package net.minecraft.client.resources.language;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class I18n {
    private static Map<String, String> strings;

    /** A missing key comes back as the key itself. */
    public static String get(String key, Object... args) {
        String format = strings().getOrDefault(key, key);
        try {
            return String.format(format, args);
        } catch (IllegalFormatException ex) {
            return format;
        }
    }

    /**
     * Loaded once on first use and never reloaded, only en_us from the classpath, whatever
     * language is chosen.
     */
    private static synchronized Map<String, String> strings() {
        if (strings != null) return strings;
        strings = new HashMap<>();
        load("minecraft");
        for (JsonObject mod : FabricLoader.getInstance().mods()) load(mod.get("id").getAsString());
        return strings;
    }

    private static void load(String namespace) {
        try (InputStream stream = I18n.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (stream == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(entry -> strings.put(entry.getKey(), entry.getValue().getAsString()));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private I18n() {}
}
