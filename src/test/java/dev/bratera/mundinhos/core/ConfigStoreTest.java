/*
 * Checks how the config store reads, migrates, repairs and saves the HUD config file, through a
 * full game and through ConfigStore directly. The first test starts games from old, partial or
 * broken files, makes them save, and reads the result back from disk. The second calls ConfigStore
 * on its own for profile name limits, saving and a file without a current config. The expected
 * values come straight from the assertions: clamped numbers, renamed presets, dropped keys and a
 * backup of the invalid file.
 */
package dev.bratera.mundinhos.core;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import dev.bratera.mundinhos.HudText;
import dev.bratera.mundinhos.TestGame;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigStoreTest {
    /**
     * Colours written into the old configs: ACCENT as accent and text colour, SEPARATOR as
     * separator colour.
     */
    private static final int ACCENT = 0xFFFFB52B, SEPARATOR = 0xFFBDA56E;
    /**
     * The exact error text the store reports; the settings screen may show only its beginning.
     */
    private static final String INVALID = "Invalid configuration; temporary defaults in use. The original file was kept.";

    private static List<String> files(Path folder) throws IOException {
        try (Stream<Path> list = Files.list(folder)) {
            return list.map(path -> path.getFileName().toString()).sorted().toList();
        }
    }

    private static String preset(JsonObject config) { return config.get("preset").getAsString(); }

    @Test
    void configFileJob(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("v1/config"));
        // A leftover partial .tmp file. After the save, only mundinhos-hud.json should remain in
        // the folder.
        Files.writeString(dir.resolve("v1/config/mundinhos-hud.json.tmp"), "{\"partial");
        TestGame game = TestGame.start(dir.resolve("v1"), """
                {"version": 1, "junk": true,
                 "current": {"accentColor": %d, "separatorColor": %d, "textColor": %d, "preset": "Relógio",
                   "scale": 9, "durationMs": 5, "order": ["COORDS", "DAY", "COORDS", "TIME"], "modules": {"TIME": {"x": 99999}}},
                 "profiles": {"a": {"preset": "Referência", "accentColor": %d}, "b": {"preset": "Dois relógios", "scale": 0},
                   "c": {"preset": "Localização"}, "gone": null}}
                """.formatted(ACCENT, SEPARATOR, ACCENT, ACCENT));
        game.run("join minecraft:overworld", "pos 10.5 70 -3.2", "tick 2");
        // The duplicate COORDS in the old order shows only once.
        assertEquals(1, game.texts().stream().filter("X 10"::equals).count());
        assertTrue(game.texts().contains("Day 1"));

        // Toggling saves the config, so the checks below read the migrated file from disk.
        game.run("key key.mundinhos_hud.toggle", "tick");
        assertTrue(game.texts().isEmpty());
        JsonObject saved = game.saved(), current = saved.getAsJsonObject("current");
        assertEquals(3, saved.get("version").getAsInt());
        assertFalse(saved.has("junk"));
        assertFalse(current.get("enabled").getAsBoolean());
        // From version 1, accent and separator colours move to HudConfig.BLUE, while textColor
        // keeps ACCENT.
        assertEquals(HudConfig.BLUE, current.get("accentColor").getAsInt());
        assertEquals(HudConfig.BLUE, current.get("separatorColor").getAsInt());
        assertEquals(ACCENT, current.get("textColor").getAsInt());
        assertEquals("Instrumentos", preset(current));
        // Out-of-range values are clamped: scale 9 to 3.0, durationMs 5 to 150, x 99999 to 10000,
        // and profile b's scale 0 to 0.4.
        assertEquals(3.0, current.get("scale").getAsDouble());
        assertEquals(150, current.get("durationMs").getAsInt());
        assertEquals(10_000, current.getAsJsonObject("modules").getAsJsonObject("TIME").get("x").getAsInt());
        assertEquals("[\"COORDS\",\"DAY\",\"TIME\"]", current.get("order").toString());
        JsonObject profiles = saved.getAsJsonObject("profiles");
        // The null profile "gone" is dropped; a, b and c remain, each with its preset renamed.
        assertEquals(Set.of("a", "b", "c"), profiles.keySet());
        assertEquals(HudConfig.BLUE, profiles.getAsJsonObject("a").get("accentColor").getAsInt());
        assertEquals("Original", preset(profiles.getAsJsonObject("a")));
        assertEquals("Dois horários", preset(profiles.getAsJsonObject("b")));
        assertEquals(0.4, profiles.getAsJsonObject("b").get("scale").getAsDouble());
        assertEquals("Compacto", preset(profiles.getAsJsonObject("c")));
        assertEquals(List.of("mundinhos-hud.json"), files(dir.resolve("v1/config")));

        TestGame v2 = TestGame.start(dir.resolve("v2"),
                "{\"version\": 2, \"current\": {\"accentColor\": %d, \"preset\": \"Só ponteiro\"}}".formatted(ACCENT));
        v2.run("join minecraft:overworld", "tick 2", "key key.mundinhos_hud.toggle", "tick");
        current = v2.saved().getAsJsonObject("current");
        assertEquals(ACCENT, current.get("accentColor").getAsInt());
        assertEquals("Instrumentos", preset(current));

        // A file cut short after "scale": the game must still start and draw with defaults.
        String broken = "{\"version\": 3, \"current\": {\"scale\": ";
        TestGame bad = TestGame.start(dir.resolve("bad"), broken);
        bad.run("join minecraft:overworld", "pos 10.5 70 -3.2", "tick 2");
        assertTrue(bad.texts().contains("X 10"));
        bad.run("key key.mundinhos_hud.settings", "tick");
        // The settings screen shows the error; the text may be cut, so it need only be a prefix of
        // INVALID.
        assertTrue(bad.texts().stream().anyMatch(text -> text.startsWith("Invalid configuration") && INVALID.startsWith(text)),
                () -> String.valueOf(bad.texts()));
        List<String> kept = files(dir.resolve("bad/config")).stream().filter(name -> !name.equals("mundinhos-hud.json")).toList();
        assertEquals(1, kept.size());
        // The broken file is kept once, renamed with a numeric suffix and with its content
        // unchanged.
        assertTrue(kept.get(0).matches("mundinhos-hud\\.json\\.invalid-\\d+"), kept.get(0));
        assertEquals(broken, Files.readString(dir.resolve("bad/config").resolve(kept.get(0))));
    }

    @Test
    void storeErrorPaths(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("config/mundinhos-hud.json");
        ConfigStore store = new ConfigStore(file);
        // A fresh store over a missing file reports no error.
        assertEquals("", store.error());
        HudConfig config = new HudConfig();
        // A blank name counts as empty after trimming; the 49-character name is also refused, and
        // nothing is written to disk.
        assertFalse(store.saveProfile("   ", config));
        assertEquals("Use a profile name of 1 to 48 characters.", HudText.error(store.error()));
        assertFalse(store.saveProfile(" " + "n".repeat(49), config));
        assertTrue(store.profiles().isEmpty());
        assertFalse(Files.exists(file));
        // Surrounding spaces are trimmed, so 48 n's is accepted at the upper limit and clears the
        // error.
        assertTrue(store.saveProfile("  " + "n".repeat(48) + " ", config));
        assertEquals(Set.of("n".repeat(48)), store.profiles().keySet());
        assertEquals("", store.error());

        assertTrue(store.save(config));
        config.enabled = false;
        // The test expects current() to keep the saved value after the passed config changes.
        assertTrue(store.current().enabled);

        // Valid JSON with no current config is treated as invalid: profiles are dropped and
        // defaults are used with one module per Part.
        Files.writeString(file, "{\"version\": 3, \"profiles\": {\"p\": {}}}");
        ConfigStore missing = new ConfigStore(file);
        assertEquals(INVALID, HudText.error(missing.error()));
        assertTrue(missing.profiles().isEmpty());
        assertTrue(missing.current().enabled);
        assertEquals(HudConfig.Part.values().length, missing.current().modules.size());
        // The rejected file is backed up under the .invalid- prefix, as in the broken-file case.
        assertTrue(files(file.getParent()).stream().anyMatch(name -> name.startsWith("mundinhos-hud.json.invalid-")));
    }
}
