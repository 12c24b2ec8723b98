/*
 * One frame of HUD data: player position and yaw, time, biome and place ids, dimension, rain, and
 * a moon start stamp. The nine-argument constructor fills moonStartedAt with Long.MIN_VALUE, and
 * withMoonStart returns a copy that carries the given value.
 */
package dev.bratera.mundinhos;

/** Estado imutável do HUD em um quadro. */
public record HudSnapshot(double x, double y, double z, float yaw, long time,
        String biome, String place, String dimension, boolean raining, long moonStartedAt) {
    public HudSnapshot(double x, double y, double z, float yaw, long time,
            String biome, String place, String dimension, boolean raining) {
        this(x, y, z, yaw, time, biome, place, dimension, raining, Long.MIN_VALUE);
    }

    public HudSnapshot withMoonStart(long startedAt) {
        return new HudSnapshot(x, y, z, yaw, time, biome, place, dimension, raining, startedAt);
    }

    public static HudSnapshot demo(String place) {
        return new HudSnapshot(498, 88, -32, -180, 18_740, "biome.desert",
                place, "minecraft:overworld", false);
    }
}
