/*
 * Computes night visuals from game ticks: how dark the sky is, how visible the moon and stars are,
 * and the moon phase with its name and brightness. supports decides from a place key's prefix
 * whether it counts as an overworld surface place. skyAmount and amount combine that decision with
 * the config, darkness and moonlight, and tint darkens a colour by the result. Eight-by-eight moon
 * pixel masks for each style and phase are precomputed at class load.
 */
package dev.bratera.mundinhos.core;

import java.util.Set;

public final class NightAppearance {
    private NightAppearance() {}
    /**
     * Only these names count as surface places for "feature." keys.
     */
    private static final Set<String> SURFACE_FEATURES = Set.of(
        "iceberg_blue", "iceberg_packed", "forest_rock", "desert_well",
        "lake_lava_surface", "rooted_sulfur_spring", "sulfur_pool",
        "sulfur_spike", "sulfur_spike_cluster"
    );
    private static final Set<String> NON_SURFACE_BIOMES = Set.of(
        "lush_caves", "dripstone_caves", "deep_dark", "nether_wastes",
        "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas",
        "the_end", "end_highlands", "end_midlands", "small_end_islands",
        "end_barrens", "the_void"
    );
    private static final String[] MOON_NAMES = {
        "Lua cheia", "Minguante convexa", "Quarto minguante", "Lua minguante",
        "Lua nova", "Lua crescente", "Quarto crescente", "Crescente convexa"
    };
    /**
     * Brightness per phase, indexed like MOON_NAMES: 1 at phase 0, falling to 0 at phase 4 and
     * rising again.
     */
    private static final double[] MOON_LIGHT = {1, 0.75, 0.5, 0.25, 0, 0.25, 0.5, 0.75};
    private static final boolean[][][][] MOON_MASKS = createMoonMasks();

    public static boolean supports(String dimension, String key) {
        if (!"minecraft:overworld".equals(dimension) || key == null) return false;
        if (key.equals("default.overworld")) return true;
        // substring(6) strips the "biome." prefix. Any biome not listed is accepted.
        if (key.startsWith("biome.")) return !NON_SURFACE_BIOMES.contains(key.substring(6));
        if (key.startsWith("structure.")) {
            // A structure key is rejected if it contains any of these substrings, and every other
            // structure key is accepted.
            return !key.contains("mineshaft") && !key.contains("ancient_city") && !key.contains("stronghold")
                && !key.contains("trial_chambers") && !key.contains("buried_treasure")
                && !key.contains("bastion") && !key.contains("end_city") && !key.contains("fortress")
                && !key.contains("nether");
        }
        if (key.startsWith("variant.village_")) return true;
        if (key.startsWith("feature.")) return SURFACE_FEATURES.contains(key.substring(8));
        // Any other key is accepted only if it is one of these two environment keys.
        return key.equals("environment.cave_entrance") || key.equals("environment.ravine");
    }

    /**
     * Darkness is 0 until tick 12000, eases up to 1 by 14000, stays at 1 until 22000, then eases
     * back to 0 at 24000. For example, 13000 gives smooth(0.5) = 0.5.
     */
    public static double darkness(long gameTicks) {
        long day = Math.floorMod(gameTicks, 24000);
        if (day <= 12000) return 0;
        if (day < 14000) return smooth((day - 12000) / 2000.0);
        if (day <= 22000) return 1;
        return 1 - smooth((day - 22000) / 2000.0);
    }

    /**
     * Unlike darkness, visibility jumps to 1 at tick 12000, but it fades out over the same 22000
     * to 24000 span.
     */
    public static double moonVisibility(long gameTicks) {
        long day = Math.floorMod(gameTicks, 24000);
        if (day < 12000) return 0;
        if (day <= 22000) return 1;
        return 1 - smooth((day - 22000) / 2000.0);
    }

    public static double starVisibility(long gameTicks) {
        // A bright moon dims the stars by up to 60%, so stars show at 0.4 under a full moon and at
        // full visibility under a new moon.
        return moonVisibility(gameTicks) * (1 - 0.6 * moonLight(gameTicks));
    }

    public static int moonPhase(long gameTicks) {
        // The phase advances once per 24000-tick day, and floorDiv with floorMod keeps negative
        // ticks within 0..7.
        return Math.floorMod(Math.floorDiv(gameTicks, 24000), 8);
    }

    public static String moonName(long gameTicks) {
        return MOON_NAMES[moonPhase(gameTicks)];
    }

    public static double moonLight(long gameTicks) {
        return MOON_LIGHT[moonPhase(gameTicks)];
    }

    public static boolean moonInside(int x, int y) {
        return moonInside(HudConfig.MoonStyle.SQUARE, x, y);
    }

    public static boolean moonInside(HudConfig.MoonStyle style, int x, int y) {
        // SQUARE keeps all 64 cells. ROUND keeps cells whose centre has a normalized squared
        // radius below 0.92.
        return x >= 0 && x < 8 && y >= 0 && y < 8
            && (style != HudConfig.MoonStyle.ROUND || Math.pow((x - 3.5) / 4, 2) + Math.pow((y - 3.5) / 4, 2) < 0.92);
    }

    public static boolean moonLit(long gameTicks, int x, int y) {
        return moonLit(HudConfig.MoonStyle.SQUARE, gameTicks, x, y);
    }

    public static boolean moonLit(HudConfig.MoonStyle requestedStyle, long gameTicks, int x, int y) {
        if (x < 0 || x >= 8 || y < 0 || y >= 8) return false;
        HudConfig.MoonStyle style = requestedStyle == null ? HudConfig.MoonStyle.SQUARE : requestedStyle;
        // The mask array has room for two styles, so this indexing depends on MoonStyle having at
        // most two constants.
        return MOON_MASKS[style.ordinal()][moonPhase(gameTicks)][y][x];
    }

    public static double skyAmount(HudConfig config, long gameTicks, String dimension, String key) {
        // The result is 0 unless nightWorld is on and the place is supported, and otherwise is
        // darkness scaled by nightStrength.
        return config.nightWorld && supports(dimension, key) ? darkness(gameTicks) * config.nightStrength : 0;
    }

    public static double amount(HudConfig config, long gameTicks, String dimension, String key) {
        // A full moon lightens the tint by 40% and a new moon leaves it unchanged.
        return skyAmount(config, gameTicks, dimension, key) * (1 - 0.4 * moonLight(gameTicks));
    }

    public static int tint(int color, double rawAmount) {
        // A non-finite amount counts as 0, which returns the colour unchanged.
        double amount = Double.isFinite(rawAmount) ? Math.clamp(rawAmount, 0, 1) : 0;
        if (amount == 0) return color;
        // Red fades the most and blue the least, and alpha is kept. For example, at amount 1 a red
        // value of 200 becomes 104.
        int red = (int)Math.round(((color >>> 16) & 0xFF) * (1 - 0.48 * amount));
        int green = (int)Math.round(((color >>> 8) & 0xFF) * (1 - 0.38 * amount));
        int blue = (int)Math.round((color & 0xFF) * (1 - 0.15 * amount));
        return (color & 0xFF000000) | red << 16 | green << 8 | blue;
    }

    public static double sparkle(long gameTicks, int seed) {
        // Brightness oscillates between 0.3 and 1.0 over 6000 ticks. Each unit of seed shifts the
        // phase by 2.1 rad, so stars twinkle out of step.
        double cycle = Math.floorMod(gameTicks, 6000) / 6000.0;
        return 0.65 + 0.35 * Math.sin(cycle * Math.PI * 2 + seed * 2.1);
    }

    // Indexed as [style][phase][y][x].
    private static boolean[][][][] createMoonMasks() {
        boolean[][][][] result = new boolean[2][8][8][8];
        for (HudConfig.MoonStyle style : HudConfig.MoonStyle.values()) {
            for (int phase = 0; phase < 8; phase++) {
                for (int y = 0; y < 8; y++) {
                    for (int x = 0; x < 8; x++) {
                        if (!moonInside(style, x, y)) continue;
                        boolean lit;
                        if (style == HudConfig.MoonStyle.SQUARE) {
                            // The lit columns shrink toward the right edge through phase 3,
                            // disappear at phase 4, then grow from the left edge.
                            lit = switch (phase) {
                                case 0 -> true;
                                case 1 -> x >= 2;
                                case 2 -> x >= 4;
                                case 3 -> x >= 6;
                                case 4 -> false;
                                case 5 -> x < 2;
                                case 6 -> x < 4;
                                default -> x < 6;
                            };
                        } else {
                            // Each cell is projected onto a hemisphere (nz) and counts as lit when
                            // facing a light rotated by phase * 45°. The 1e-9 margin keeps cells
                            // exactly on the terminator dark. For example, phase 2 lights only
                            // columns with nx > 0, which are x >= 4, and phase 4 lights none.
                            double angle = phase * Math.PI / 4;
                            double nx = (x - 3.5) / 4;
                            double ny = (y - 3.5) / 4;
                            double nz = Math.sqrt(Math.max(0, 1 - nx * nx - ny * ny));
                            lit = nx * Math.sin(angle) + nz * Math.cos(angle) > 1e-9;
                        }
                        result[style.ordinal()][phase][y][x] = lit;
                    }
                }
            }
        }
        return result;
    }

    private static double smooth(double value) {
        // Smoothstep, which is flat at 0 and 1 so the darkness ramps start and end gently.
        return value * value * (3 - 2 * value);
    }
}
