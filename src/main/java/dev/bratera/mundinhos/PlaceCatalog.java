/*
 * Reads a JSON array of place entries from the mod's resources into an id-keyed map kept in file
 * order. It derives each texture identifier under textures/worlds/ and freezes the entry list.
 * Lookups of unknown ids fall back to the default.overworld entry and texture, or return null if
 * the catalog lacks that entry.
 */
package dev.bratera.mundinhos;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Catálogo de ícones de lugares carregado dos recursos do mod. */
public final class PlaceCatalog {
    public record Entry(String id, String name, String asset, String type) {
        /**
         * Localized through HudText.place with the catalog name as the fallback, while sourceName
         * keeps the raw catalog text.
         */
        public String name() {
            return HudText.place(id, name);
        }

        public String sourceName() {
            return name;
        }
    }

    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();
    private static final Map<String, Identifier> TEXTURES = new HashMap<>();
    private static List<Entry> ALL = List.of();

    public static void load() {
        try (InputStream stream = PlaceCatalog.class.getResourceAsStream(
                "/assets/mundinhos_hud/catalog.json")) {
            // A missing resource becomes an IOException so that it is wrapped like any parse
            // failure below.
            if (stream == null) throw new IOException("Catálogo não encontrado");
            JsonArray array = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                Entry entry = new Entry(
                        object.get("id").getAsString(),
                        object.get("name").getAsString(),
                        object.get("asset").getAsString(),
                        object.get("type").getAsString());
                // A repeated id replaces the earlier entry but keeps that entry's original
                // position in the order.
                ENTRIES.put(entry.id, entry);
            }
            for (Entry entry : ENTRIES.values())
                TEXTURES.put(entry.id(), Identifier.fromNamespaceAndPath(
                        "mundinhos_hud", "textures/worlds/" + entry.asset() + ".png"));
            ALL = List.copyOf(ENTRIES.values());
        } catch (IOException | RuntimeException ex) {
            throw new IllegalStateException("Falha ao carregar os ícones de ambiente", ex);
        }
    }

    public static boolean contains(String id) { return ENTRIES.containsKey(id); }
    public static Entry get(String id) { return ENTRIES.getOrDefault(id, ENTRIES.get("default.overworld")); }
    public static List<Entry> all() { return ALL; }
    public static Identifier texture(String id) { return TEXTURES.getOrDefault(id, TEXTURES.get("default.overworld")); }
}
