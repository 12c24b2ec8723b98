/*
 * Detects the moment the moon comes into view in the overworld so an entrance animation can start.
 * update is called repeatedly with the active world and returns the time the current night's moon
 * appeared, or NONE. Each call compares against the night flag and day number stored by the
 * previous call.
 */
package dev.bratera.mundinhos.core;

public final class MoonEntrance {
    public static final long NONE = Long.MIN_VALUE;
    private Object world;
    private boolean night;
    private long day;
    private long started = NONE;

    public long update(Object activeWorld, String dimension, long gameTicks, long now) {
        boolean active = "minecraft:overworld".equals(dimension) && NightAppearance.moonVisibility(gameTicks) > 0;
        long currentDay = Math.floorDiv(gameTicks, 24000);
        if (activeWorld == null) {
            reset();
            return NONE;
        }
        // Switching worlds only records the new state, so arriving during a night plays no
        // entrance.
        if (activeWorld != world) {
            world = activeWorld;
            night = active;
            day = currentDay;
            started = NONE;
            return started;
        }
        // A new start is recorded when the moon just became visible, or when the day number
        // changed while it stayed visible.
        if (active && (!night || currentDay != day)) {
            started = now;
        } else if (!active) {
            started = NONE;
        }
        night = active;
        day = currentDay;
        return started;
    }

    public void reset() {
        world = null;
        night = false;
        day = 0;
        started = NONE;
    }
}
