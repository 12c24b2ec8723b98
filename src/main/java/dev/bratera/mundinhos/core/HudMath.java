/*
 * Pure static helpers that turn raw game values into HUD text, screen placement and animation
 * factors. Coordinates are floored to whole blocks and labelled according to the config, and the
 * facing angle becomes a compass label, a degree value or a pointer rotation. Game ticks and
 * wall-clock times are looked up in a clock-text table built once at class load. The effect
 * methods map an animation progress in [0,1] to width, height, scale, lift, offset, rotation and
 * alpha factors, plus a flag saying when the next content should be shown.
 */
package dev.bratera.mundinhos.core;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public final class HudMath {
    private HudMath() {}
    /**
     * Row 0 holds 24-hour "HH:mm" text and row 1 holds "hh:mm AM/PM" text, both indexed by minute
     * of day (hour * 60 + minute, 0 to 1439), so formatting a time is a single array lookup.
     */
    private static final String[][] CLOCK_TEXT = createClockText();

    public record Axis(String name, String text, int value) {}

    /**
     * Y is skipped when showY is off, so the list has two or three entries. Values are floored, so
     * -0.3 becomes -1 rather than 0. EACH gives "X 12", SUFFIX gives "12 X", and other modes leave
     * the bare number.
     */
    public static List<Axis> axes(HudConfig config, double x, double y, double z) {
        List<Axis> result = new ArrayList<>();
        String[] names = {"X", "Y", "Z"};
        double[] values = {x, y, z};

        for (int index = 0; index < 3; index++) {
            if (index == 1 && !config.showY) continue;
            int value = (int)Math.floor(values[index]);
            String text = Integer.toString(value);
            if (config.coords == HudConfig.Coords.EACH) text = names[index] + " " + text;
            if (config.coords == HudConfig.Coords.SUFFIX) text += " " + names[index];
            result.add(new Axis(names[index], text, value));
        }

        return result;
    }

    public static String coordinates(HudConfig config, double x, double y, double z) {
        // For example, in XYZ mode with label "XYZ", showY off and separator ", ", the position
        // (10.7, 64, -3.2) yields "XZ 10, -4".
        String joined = String.join(config.axisSeparator, axes(config, x, y, z).stream().map(Axis::text).toList());
        return prefix(config) + joined;
    }

    /**
     * A prefix appears only in XYZ mode. The label "XYZ" is shortened to "XZ" when Y is hidden,
     * and an empty label produces no trailing space.
     */
    public static String prefix(HudConfig config) {
        if (config.coords != HudConfig.Coords.XYZ) return "";
        String label = !config.showY && "XYZ".equals(config.coordinateLabel) ? "XZ" : config.coordinateLabel;
        return label.isEmpty() ? "" : label + " ";
    }

    public static double pointerAngle(float cardinalAngle, HudConfig.PointerTarget target) {
        // The result is in radians. For example, an angle of 30 gives 150° toward NORTH and 210°
        // for any other target.
        double degrees = target == HudConfig.PointerTarget.NORTH ? 180.0f - cardinalAngle : 180.0f + cardinalAngle;
        return Math.toRadians(degrees);
    }

    public static String directionLabel(float cardinalAngle, HudConfig.DirectionText style) {
        // The angle is shifted by 180, rounded and wrapped into 0..359. For example, -180 gives
        // "0°" and 170.6 gives round(350.6) = "351°".
        String degrees = Math.floorMod(Math.round(cardinalAngle + 180.0f), 360) + "°";
        return switch (style) {
            case CARDINAL -> direction(cardinalAngle);
            case DEGREES -> degrees;
            case BOTH -> direction(cardinalAngle) + " " + degrees;
            case NONE -> "";
        };
    }

    public record Position(double x, double y) {}

    /**
     * Right anchors leave a 4 px right margin, left anchors and FREE sit at x = 4, and the rest
     * are centred. HOTBAR puts the content's vertical centre 68 px above the bottom, minus the
     * clearance. After the offset is added, each axis is clamped to keep 2 px inside the screen.
     * Math.max(2, ...) keeps the upper bound from falling below the lower one when the content is
     * larger than the screen, because Math.clamp throws in that case. Example: screen width 320,
     * content 100, TOP_RIGHT gives x = 216, and an offset of 50 is clamped to 218.
     */
    public static Position anchor(HudConfig.Anchor anchor, double contentWidth, double contentHeight, int screenWidth, int screenHeight, double offsetX, double offsetY, int hotbarClearance) {
        double defaultX = switch (anchor) {
            case TOP_RIGHT, BOTTOM_RIGHT -> screenWidth - contentWidth - 4;
            case TOP_LEFT, BOTTOM_LEFT, FREE -> 4;
            default -> (screenWidth - contentWidth) / 2;
        };
        double defaultY = switch (anchor) {
            case TOP_LEFT, TOP_RIGHT, TOP_CENTER, FREE -> 4;
            case HOTBAR -> screenHeight - 68 - contentHeight / 2 - hotbarClearance;
            default -> screenHeight - contentHeight - 4;
        };

        return new Position(
            Math.clamp(defaultX + offsetX, 2, Math.max(2, screenWidth - contentWidth - 2)),
            Math.clamp(defaultY + offsetY, 2, Math.max(2, screenHeight - contentHeight - 2))
        );
    }

    // Tick 0 of a game day corresponds to 06:00.
    public static String gameTime(long gameTicks, boolean twelveHour) {
        // floorMod wraps negative ticks into the day. For example, 18500 gives hour (18 + 6) % 24
        // = 0 and minute 500 * 60 / 1000 = 30, which is "00:30" or "12:30 AM".
        long day = Math.floorMod(gameTicks, 24000);
        int hour = (int)((day / 1000 + 6) % 24);
        int minute = (int)(day % 1000 * 60 / 1000);
        return CLOCK_TEXT[twelveHour ? 1 : 0][hour * 60 + minute];
    }

    public static String realTime(LocalTime time, boolean twelveHour) {
        return CLOCK_TEXT[twelveHour ? 1 : 0][time.getHour() * 60 + time.getMinute()];
    }

    private static String[][] createClockText() {
        String[][] result = new String[2][1440];
        for (int hour = 0; hour < 24; hour++) {
            for (int minute = 0; minute < 60; minute++) {
                String mm = minute < 10 ? "0" + minute : Integer.toString(minute);
                // Hours 0 and 12 both map to 12, so midnight reads "12:00 AM" and noon reads
                // "12:00 PM".
                int hour12 = hour % 12 == 0 ? 12 : hour % 12;
                result[0][hour * 60 + minute] = (hour < 10 ? "0" + hour : Integer.toString(hour)) + ":" + mm;
                result[1][hour * 60 + minute] = (hour12 < 10 ? "0" + hour12 : Integer.toString(hour12)) + ":" + mm + (hour < 12 ? " AM" : " PM");
            }
        }
        return result;
    }

    public static long realClockTicks(LocalTime time) {
        // This inverts the gameTime mapping. Seconds of the day are scaled to 24000 ticks and 6000
        // is subtracted so that 06:00 lands on tick 0. For example, 06:00 (21600 s) gives 0 and
        // 00:00 wraps from -6000 to 18000.
        return Math.floorMod(time.toSecondOfDay() * 24000L / 86400L - 6000L, 24000);
    }

    public record ClockHands(double hour, double minute) {}

    public static ClockHands clockHands(long gameTicks) {
        // The hour hand makes one turn per 12 hours and the minute hand one turn per hour, both in
        // radians. For example, 3000 ticks is 9.0 hours, which gives an hour angle of 0.75 * 2π
        // and a minute angle of 0.
        double hour = (Math.floorMod(gameTicks, 24000) / 1000.0 + 6.0) % 24.0;
        return new ClockHands((hour % 12.0 / 12.0) * Math.PI * 2.0, (hour % 1.0) * Math.PI * 2.0);
    }

    private static final String[] DIRECTIONS = {"S", "SO", "O", "NO", "N", "NE", "L", "SE"};

    public static String direction(float cardinalAngle) {
        // Adding 22.5 centres each 45° sector on a multiple of 45, and floorMod wraps negative
        // angles. For example, 0 gives "S", 90 gives index 2 "O", and -90 gives floor(-1.5) = -2,
        // which wraps to index 6 "L".
        return DIRECTIONS[Math.floorMod((int)Math.floor((cardinalAngle + 22.5) / 45.0), 8)];
    }

    public record Spin(double width, double lift, double alpha, boolean next) {}
    public record Effect(double width, double height, double scale, double lift, double offsetY, double rotation, double alpha, boolean next) {}
    /**
     * The identity effect, returned once an animation has finished or when motion is NONE. Its
     * next flag is true, so the new content is showing.
     */
    private static final Effect SETTLED = new Effect(1, 1, 1, 0, 0, 0, 1, true);

    /**
     * Uses the default SWIFT easing and SIDE axis, and keeps only the width, lift, alpha and next
     * fields.
     */
    public static Spin spin(double progress, HudConfig.Motion motion, double strength) {
        Effect effect = effect(progress, motion, strength);
        return new Spin(effect.width, effect.lift, effect.alpha, effect.next);
    }

    public static Effect effect(double progress, HudConfig.Motion motion, double strength) {
        return effect(progress, motion, strength, HudConfig.Easing.SWIFT, HudConfig.MotionAxis.SIDE);
    }

    public static double ease(double progress, HudConfig.Easing easing) {
        double t = Math.clamp(progress, 0, 1);
        return switch (easing) {
            case LINEAR -> t;
            case SWIFT -> 1 - Math.pow(1 - t, 2);
            // SMOOTH and SPRING share the smoothstep curve. SPRING differs only by the scale
            // wobble added in effect.
            case SMOOTH, SPRING -> t * t * (3 - 2 * t);
        };
    }

    public static Effect effect(double progress, HudConfig.Motion motion, double strength, HudConfig.Easing easing, HudConfig.MotionAxis axis) {
        double t = Math.clamp(progress, 0, 1);
        // Returning early at t == 1 makes every motion settle exactly, whatever its per-case
        // formula would give at the end.
        if (t == 1 || motion == HudConfig.Motion.NONE) return SETTLED;
        double eased = ease(t, easing);
        double lift = Math.sin(t * Math.PI) * strength;
        // The wobble is zero at t = 0 and t = 1, decays with exp(-2t) and stays within ±0.12 of 1.
        double scale = easing == HudConfig.Easing.SPRING ? 1 + 0.12 * Math.sin(t * Math.PI * 4) * Math.sin(t * Math.PI) * Math.exp(-2 * t) : 1;
        return switch (motion) {
            case COIN, FLIP -> {
                double angle = eased * Math.PI * (motion == HudConfig.Motion.COIN ? 2 : 1);
                // The cosine of the turn angle squashes the width or height, and the 0.025 floor
                // keeps the content from collapsing to nothing when edge-on. The switch happens at
                // the first edge-on point: eased 0.25 for COIN's full turn and 0.5 for FLIP's half
                // turn.
                double edge = Math.max(0.025, Math.abs(Math.cos(angle)));
                yield new Effect(axis == HudConfig.MotionAxis.SIDE ? edge : 1, axis == HudConfig.MotionAxis.VERTICAL ? edge : 1, scale, motion == HudConfig.Motion.COIN ? lift : lift * 0.5, 0, 0, 1, eased >= (motion == HudConfig.Motion.COIN ? 0.25 : 0.5));
            }
            case SLIDE -> {
                // SLIDE, POP and TILT split the run into halves with local going 0..1 in each. The
                // first half fades the old content out and the second fades the new content in,
                // with next turning true at eased 0.5. For SLIDE, the old content moves from 0 to
                // -(6 + strength) and the new content enters from +(6 + strength) back to 0.
                double local = eased < 0.5 ? eased * 2 : (eased - 0.5) * 2;
                yield new Effect(1, 1, scale, 0, (eased < 0.5 ? -local : 1 - local) * (6 + strength), 0, eased < 0.5 ? 1 - local : local, eased >= 0.5);
            }
            case POP -> {
                double local = eased < 0.5 ? eased * 2 : (eased - 0.5) * 2;
                // The old content shrinks to 0.8, then the new content grows from 0.7 to 1.
                double pulse = eased < 0.5 ? 1 - 0.2 * local : 0.7 + 0.3 * local;
                yield new Effect(1, 1, pulse * scale, lift, 0, 0, eased < 0.5 ? 1 - local : local, eased >= 0.5);
            }
            // Alpha goes from 1 down to 0 at the midpoint and back up to 1.
            case FADE -> new Effect(1, 1, 1, 0, 0, 0, Math.abs(2 * eased - 1), eased >= 0.5);
            case CROSSFADE -> new Effect(1, 1, 1, 0, 0, 0, eased, true);
            case TILT -> {
                double local = eased < 0.5 ? eased * 2 : (eased - 0.5) * 2;
                // The old content tilts to -16° and the new content starts at +16° and returns to
                // 0, converted to radians.
                double tilt = Math.toRadians(eased < 0.5 ? -16 * local : 16 * (1 - local));
                yield new Effect(1, 1, scale, 0, 0, tilt, eased < 0.5 ? 1 - local : local, eased >= 0.5);
            }
            default -> new Effect(1, 1, 1, 0, 0, 0, 1, true);
        };
    }

    public static int alpha(int argb, double factor) {
        // The unsigned shift reads the alpha byte without sign extension. For example, 0x80FFFFFF
        // with a factor of 0.5 becomes 0x40FFFFFF, with RGB kept unchanged.
        int alpha = Math.clamp((int)(((argb >>> 24) & 0xFF) * factor), 0, 255);
        return alpha << 24 | (argb & 0x00FFFFFF);
    }
}
