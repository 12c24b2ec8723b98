/*
 * Turns the ids and fixed Portuguese strings produced elsewhere into localized text through I18n.
 * Each lookup treats a result equal to its own key as a missing translation and then falls back to
 * the input or to a given default.
 */
package dev.bratera.mundinhos;

import dev.bratera.mundinhos.core.HudConfig;
import dev.bratera.mundinhos.core.HudMath;

import net.minecraft.client.resources.language.I18n;

/** Apresentação localizada dos dados estruturados calculados na lógica. */
public final class HudText {
    private HudText() {}

    public static String tr(String key, Object... args) {
        return I18n.get(key, args);
    }

    public static String preset(String id) {
        String key = switch (id) {
            case "Original" -> "original";
            case "Compacto" -> "compact";
            case "Explorador" -> "explorer";
            case "Instrumentos" -> "instruments";
            case "Dois horários" -> "two_clocks";
            case "Minimalista" -> "minimal";
            default -> null;
        };
        // Known preset ids map to preset.mundinhos_hud.* keys, and any other id is returned
        // unchanged.
        return key == null ? id : tr("preset.mundinhos_hud." + key);
    }

    /** Nomes de bioma são fornecidos pelo jogo; os demais pertencem à tradução do mod. */
    public static String place(String id, String fallback) {
        // For "biome.desert" this builds "biome.minecraft.desert". For a non-biome id the key ends
        // at the bare prefix, and the check below ignores its lookup.
        String vanillaKey = "biome.minecraft." + (id.startsWith("biome.") ? id.substring(6) : "");
        String translated = tr(vanillaKey);
        if (id.startsWith("biome.") && !translated.equals(vanillaKey)) {
            // Line breaks in the game's biome name are flattened to spaces, and the result is
            // trimmed.
            return translated.replace('\n', ' ').replace('\r', ' ').strip();
        }
        String key = "place.mundinhos_hud." + id;
        translated = tr(key);
        return translated.equals(key) ? fallback : translated;
    }

    public static String dayLabel(String fixed) {
        // Only these three exact spellings are replaced, so "Dia:" becomes the translation plus
        // its colon.
        if (fixed.equals("DIA") || fixed.equals("Dia") || fixed.equals("Dia:")) {
            return tr("hud.mundinhos_hud.day") + (fixed.endsWith(":") ? ":" : "");
        }
        return fixed;
    }

    public static String direction(float yaw, HudConfig.DirectionText mode) {
        String id = switch (HudMath.direction(yaw)) {
            case "S" -> "south";
            case "SO" -> "southwest";
            case "O" -> "west";
            case "NO" -> "northwest";
            case "N" -> "north";
            case "NE" -> "northeast";
            case "L" -> "east";
            // Any value other than the seven abbreviations above falls back to southeast.
            default -> "southeast";
        };
        String cardinal = tr("direction.mundinhos_hud." + id);
        // Yaw is shifted by 180 and wrapped into 0–359: yaw -180 gives 0°, yaw 90 gives 270°, and
        // 179.6 rounds to 360 and wraps to 0°.
        String degrees = Math.floorMod(Math.round(yaw + 180f), 360) + "°";
        return switch (mode) {
            case CARDINAL -> cardinal;
            case DEGREES -> degrees;
            case BOTH -> cardinal + " " + degrees;
            case NONE -> "";
        };
    }

    public static String error(String raw) {
        if (raw.equals("Configuração inválida; padrão temporário. O original foi preservado.")) {
            return tr("error.mundinhos_hud.invalid_config");
        }
        if (raw.equals("Use um nome de perfil com 1 a 48 caracteres.")) {
            return tr("error.mundinhos_hud.profile_name");
        }
        String marker = "Não foi possível salvar: ";
        if (raw.startsWith(marker)) {
            // The text after the marker is passed as the translation argument, and unrecognised
            // messages pass through as they are.
            return tr("error.mundinhos_hud.save", raw.substring(marker.length()));
        }
        return raw;
    }
}
