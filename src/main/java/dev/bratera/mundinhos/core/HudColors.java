/*
 * Resolves HUD colors from string-keyed rules in a config's colorRules. Each rule is either a
 * fixed color or a rainbow driven by the current time and a phase offset. Callers pass a fallback
 * color that is used when no rule exists. Coordinate digits use two layers: the axis value rule,
 * then a per-digit or minus-sign rule.
 */
package dev.bratera.mundinhos.core;

/** Regras de cor independentes do layout. */
public final class HudColors {
    private HudColors() {}
    /**
     * Keys are indexed by Part ordinal and built once in the static block, so lookups create no
     * strings.
     */
    private static final String[] TEXT_KEYS = new String[HudConfig.Part.values().length];
    private static final String[] ICON_KEYS = new String[HudConfig.Part.values().length];
    static {
        for (HudConfig.Part part : HudConfig.Part.values()) {
            TEXT_KEYS[part.ordinal()] = "part." + part + ".text";
            ICON_KEYS[part.ordinal()] = "part." + part + ".icon";
        }
    }

    public static String textKey(HudConfig.Part part) { return TEXT_KEYS[part.ordinal()]; }
    public static String iconKey(HudConfig.Part part) { return ICON_KEYS[part.ordinal()]; }

    public enum Mode { SOLID, RAINBOW }
    public record Rule(Mode mode, int color, int periodMs) {
        /**
         * A null mode becomes SOLID, and the period is clamped, so 500 becomes 1500 and 60000
         * becomes 30000.
         */
        public Rule { mode = mode == null ? Mode.SOLID : mode; periodMs = Math.clamp(periodMs, 1500, 30_000); }
        public static Rule solid(int color) { return new Rule(Mode.SOLID, color, 6000); }
        public static Rule rainbow(int periodMs) { return new Rule(Mode.RAINBOW, 0xFFFFFFFF, periodMs); }
        public int resolve(int fallback, long now, int phase) { return mode == Mode.SOLID ? color : rainbowColor(now, periodMs, phase); }
    }

    public static int resolve(HudConfig config, String key, int fallback, long now, int phase) {
        Rule rule = config.colorRules.get(key);
        return rule == null ? fallback : rule.resolve(fallback, now, phase);
    }

    public static boolean animated(HudConfig config) {
        return config.colorRules.values().stream().anyMatch(rule -> rule.mode() == Mode.RAINBOW);
    }

    public static String axisKey(String axis, String part) { return "coord." + axis + "." + part; }
    /**
     * The phase comes from the axis letter: "X" gives 0, "Y" 1 and "Z" 2. Value phases are four
     * times that: 0, 4 and 8.
     */
    public static int label(HudConfig c, String axis, int fallback, long now) { return resolve(c, axisKey(axis, "label"), fallback, now, axis.charAt(0) - 'X'); }
    public static int value(HudConfig c, String axis, int fallback, long now) { return resolve(c, axisKey(axis, "value"), fallback, now, (axis.charAt(0) - 'X') * 4); }
    /**
     * A value rule first replaces the fallback, then a "minus" or "digit.N" rule overrides it.
     * Column 2 on "Y" uses key "coord.Y.digit.2" with phase 2 + 4 = 6.
     */
    public static int digit(HudConfig c, String axis, char glyph, int col, int fallback, long now) {
        Rule valueRule = c.colorRules.get(axisKey(axis, "value"));
        if (valueRule != null) {
            fallback = valueRule.resolve(fallback, now, col + (axis.charAt(0) - 'X') * 4);
        }
        return resolve(c, axisKey(axis, glyph == '-' ? "minus" : "digit." + col), fallback, now, col + (axis.charAt(0) - 'X') * 4);
    }

    /** Time is quantized to 33 ms steps; each phase unit shifts the hue a little. */
    public static int rainbowColor(long now, int periodMs, int phase) {
        // With a 6000 ms period and now = 10050, floorMod gives 4050. Quantizing gives 4050 / 33 =
        // 122, times 33 = 4026, so p is about 0.671.
        double p = (Math.floorMod(now, Math.max(1, periodMs)) / 33) * 33 / (double) Math.max(1, periodMs);
        double hue = p + phase * 0.085;
        // Wraps the hue into [0, 1), even for negative phases, so h stays in [0, 6).
        hue -= Math.floor(hue);
        double h = hue * 6.0, x = 1 - Math.abs(h % 2 - 1), r = 0, g = 0, b = 0;
        switch ((int) h) {
            case 0 -> { r = 1; g = x; }
            case 1 -> { r = x; g = 1; }
            case 2 -> { g = 1; b = x; }
            case 3 -> { g = x; b = 1; }
            case 4 -> { r = x; b = 1; }
            default -> { r = 1; b = x; }
        }
        // Each channel is lifted to at least 0.28, about 71 of 255, and alpha is always opaque.
        // With p 0.671 and phase 1, the hue is 0.756, so h is 4.536 and case 4 applies. That gives
        // r 170, g 71 and b 255, or 0xFFAA47FF.
        return 0xFF000000 | ((int) Math.round((0.28 + 0.72 * r) * 255) << 16) | ((int) Math.round((0.28 + 0.72 * g) * 255) << 8) | (int) Math.round((0.28 + 0.72 * b) * 255);
    }
}
