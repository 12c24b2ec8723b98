// Stand-in for Fabric Loader: the game directory, and entrypoints read from every fabric.mod.json on the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entrypoints come from classpath fabric.mod.json files via no-argument constructors, bypassing
 * Fabric Loader's language adapters.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("").toAbsolutePath();

    public static FabricLoader getInstance() { return INSTANCE; }

    /** Set by the stand-in game from its --gameDir argument. */
    public void setGameDir(Path gameDir) { this.gameDir = gameDir.toAbsolutePath(); }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            // Only string entries work; Fabric Loader also takes objects naming an adapter and
            // value.
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                try {
                    result.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    // Fabric Loader throws EntrypointException here, not IllegalStateException.
                    throw new IllegalStateException("Cannot create entrypoint " + name.getAsString(), ex);
                }
            }
        }
        return result;
    }

    /** The metadata of every mod on the classpath. */
    public List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return mods;
    }

    private FabricLoader() {}
}
