/*
 * Keeps the HUD configuration and its named profiles in one JSON file, loaded once by the
 * constructor and rewritten on each change. Loading upgrades older documents through chained
 * version steps and normalizes every config. If loading fails, the built-in default stays in use
 * and the bad file is copied aside. Each change builds a fresh Document from copies, writes it to
 * a sibling temp file and moves that over the real file. The in-memory document and the shared
 * error text change only after the move succeeds.
 */
package dev.bratera.mundinhos.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Salvamento atômico em JSON. Uma configuração corrompida vira fallback seguro,
 * mas o arquivo original é preservado fora do caminho de leitura.
 */
public final class ConfigStore {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path path;
    private Document document = new Document();
    private String error = "";

    /**
     * A default current is set before load, so a missing or failed file still leaves a usable
     * config.
     */
    public ConfigStore(Path path) { this.path = path; document.current = new HudConfig(); load(); }
    public HudConfig current() { return document.current; }
    public Map<String, HudConfig> profiles() { return Collections.unmodifiableMap(document.profiles); }
    public String error() { return error; }

    /**
     * Deep copy by JSON round trip, so stored configs share no objects with the caller's instance.
     */
    public static HudConfig copy(HudConfig source) { return JSON.fromJson(JSON.toJson(source), HudConfig.class); }

    private void load() {
        if (!Files.exists(path)) { document.current.normalize(); return; }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Document loaded = JSON.fromJson(reader, Document.class);
            // Gson yields null for empty input; throwing sends that case into the fallback branch
            // below.
            if (loaded == null || loaded.current == null) throw new JsonParseException("Configuração vazia");
            if (loaded.profiles == null) loaded.profiles = new LinkedHashMap<>();
            // Drops entries whose value was null in the file, so later per-profile passes need no
            // null checks.
            loaded.profiles.entrySet().removeIf(entry -> entry.getValue() == null);
            // Steps chain: a version 1 file runs both migrations, and a version 2 file runs only
            // the second.
            if (loaded.version < 2) {
                loaded.current.migrateLegacyPalette();
                loaded.profiles.values().forEach(HudConfig::migrateLegacyPalette);
                loaded.version = 2;
            }
            if (loaded.version < 3) {
                loaded.current.migratePresetName();
                loaded.profiles.values().forEach(HudConfig::migratePresetName);
                loaded.version = 3;
            }
            loaded.current.normalize();
            loaded.profiles.values().forEach(HudConfig::normalize);
            // Assigned only after every step succeeds, so a half-migrated document is never
            // visible.
            document = loaded;
        } catch (Exception ex) {
            error = "Configuração inválida; padrão temporário. O original foi preservado.";
            // Copies rather than moves, so the original stays at path; the millisecond suffix
            // keeps repeated failures from overwriting earlier copies. A failed copy is ignored so
            // the fallback still runs.
            try { Files.copy(path, path.resolveSibling(path.getFileName() + ".invalid-" + System.currentTimeMillis()), StandardCopyOption.COPY_ATTRIBUTES); } catch (IOException ignored) {}
            document.current.normalize();
        }
    }

    /**
     * Normalizes the caller's object itself, then stores a copy as current and keeps the existing
     * profiles.
     */
    public boolean save(HudConfig config) {
        config.normalize();
        Document next = new Document();
        next.current = copy(config);
        next.profiles = new LinkedHashMap<>(document.profiles);
        return write(next);
    }

    public boolean saveProfile(String name, HudConfig config) {
        String key = name.strip();
        // The length check runs after stripping, so "  work  " is accepted and stored under
        // "work".
        if (key.isEmpty() || key.length() > 48) { error = "Use um nome de perfil com 1 a 48 caracteres."; return false; }
        Document next = new Document();
        next.current = copy(document.current);
        next.profiles = new LinkedHashMap<>(document.profiles);
        // An existing profile with the same key is replaced.
        next.profiles.put(key, copy(config));
        return write(next);
    }

    public boolean deleteProfile(String name) {
        Document next = new Document();
        next.current = copy(document.current);
        next.profiles = new LinkedHashMap<>(document.profiles);
        // The name is not stripped here, and removing an absent name still rewrites the file.
        next.profiles.remove(name);
        return write(next);
    }

    private boolean write(Document next) {
        // The temp file sits in the same directory, so the move below stays within one directory.
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(tmp, JSON.toJson(next), StandardCharsets.UTF_8);
            // Tries an atomic replace first and falls back to a plain replace where atomic moves
            // are not supported.
            try { Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
            catch (AtomicMoveNotSupportedException ex) { Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING); }
            // On IOException this line is skipped, so memory keeps the last successfully written
            // document.
            this.document = next;
            error = ""; return true;
        } catch (IOException ex) {
            error = "Não foi possível salvar: " + ex.getMessage();
            return false;
        }
    }

    public static final class Document {
        public int version = 3;
        // Null until set, so a parsed file that lacks "current" keeps it null and is rejected.
        public HudConfig current;
        public Map<String, HudConfig> profiles = new LinkedHashMap<>();
    }
}
