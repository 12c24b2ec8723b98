/*
 * Turns a MoonEntrance start time into a 0..1 progress value, then into a pose for drawing the
 * moon. A NONE start counts as finished, so the settled pose is used.
 */
package dev.bratera.mundinhos.core;

public final class MoonMotion {
    private MoonMotion() {}

    public record Pose(double alpha, double scale, double width, double x, double y, double rotation) {}
    private static final Pose SETTLED = new Pose(1, 1, 1, 0, 0, 0);

    public static double progress(long started, long now, int duration) {
        if (started == MoonEntrance.NONE) return 1;
        // Math.max(1, ...) prevents division by zero. For example, started 1000, now 1250 and
        // duration 500 give 0.5.
        return Math.clamp((double)(now - started) / Math.max(1, duration), 0, 1);
    }

    public static Pose pose(HudConfig.MoonAnimation animation, double rawProgress) {
        // NaN or infinite progress is treated as finished.
        double progress = Double.isFinite(rawProgress) ? Math.clamp(rawProgress, 0, 1) : 1;
        if (progress == 1 || animation == null || animation == HudConfig.MoonAnimation.NONE) return SETTLED;

        double eased = progress * progress * (3 - 2 * progress);
        double rest = 1 - eased;
        return switch (animation) {
            case FADE -> new Pose(eased, 1, 1, 0, 0, 0);
            case SCALE -> new Pose(eased, 0.25 + 0.75 * eased, 1, 0, 0, 0);
            case TURN -> new Pose(eased, 1, 0.04 + 0.96 * Math.sin(eased * Math.PI / 2), 0, 0, 0);
            // x starts at -9 and y at 7, with a 2 * sin(πp) hump that peaks at mid-run. Rotation
            // starts at -0.35 rad, and all of them shrink to zero.
            case ARC -> new Pose(eased, 1, 1, -9 * rest, 7 * rest + 2 * Math.sin(progress * Math.PI), -0.35 * rest);
            case RISE -> new Pose(eased, 1, 1, 0, 8 * rest, 0);
            default -> SETTLED;
        };
    }
}
