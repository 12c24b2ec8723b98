/*
 * Draws small HUD icons into a GUI graphics context: a compass, a clock, a moon, a small night
 * sky, and a set of glyphs chosen by name. Each icon is drawn on a local 16-unit grid (32 for the
 * night sky) that is scaled to the requested pixel size. Each drawing method pushes the pose
 * matrix, translates and scales, draws with fills, and pops, so the caller's transform comes back
 * unchanged. Compass and clock styles that name a game item first try to render that item through
 * nativeItem, and fall back to the drawn round style when there is no player or level. Moon pixels
 * come from MOON_RUNS, which is built once per style and phase.
 */
package dev.bratera.mundinhos;

import dev.bratera.mundinhos.core.HudConfig;
import dev.bratera.mundinhos.core.HudMath;
import dev.bratera.mundinhos.core.MoonMotion;
import dev.bratera.mundinhos.core.NightAppearance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class HudIcons {
    private HudIcons() {
    }

    /**
     * One reusable stack per item, created on demand by nativeItem and emptied whenever the client
     * connection changes.
     */
    private static final Map<Item, ItemStack> STACKS = new HashMap<>();
    /**
     * The last connection seen by nativeItem, compared by reference to decide when STACKS must be
     * cleared.
     */
    private static Object connection;

    /**
     * Draws with replaceColors false, so item styles keep the item's own colors.
     */
    public static void compass(
            GuiGraphicsExtractor graphics,
            HudConfig.CompassStyle style,
            HudConfig.PointerTarget target,
            int x,
            int y,
            int size,
            int color,
            float yaw
    ) {
        compass(graphics, style, target, x, y, size, color, yaw, false);
    }

    /**
     * Item styles fall back to ROUND only when nativeItem returns false, which happens when no
     * player or level exists. The recovery style also falls back to ROUND. Ring and cardinal marks
     * are drawn before the rotation, so only the needle turns.
     */
    public static void compass(
            GuiGraphicsExtractor graphics,
            HudConfig.CompassStyle style,
            HudConfig.PointerTarget target,
            int x,
            int y,
            int size,
            int color,
            float yaw,
            boolean replaceColors
    ) {
        if (style == HudConfig.CompassStyle.MINECRAFT || style == HudConfig.CompassStyle.RECOVERY) {
            Item item = style == HudConfig.CompassStyle.RECOVERY ? Items.RECOVERY_COMPASS : Items.COMPASS;
            if (nativeItem(graphics, item, x, y, size, replaceColors ? color : null)) return;
            style = HudConfig.CompassStyle.ROUND;
        }

        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(size / 16.0F, size / 16.0F);

        if (style == HudConfig.CompassStyle.ROUND) {
            ring(graphics, color);
            graphics.fill(7, 1, 9, 3, light(color));
            graphics.fill(1, 7, 3, 9, color);
            graphics.fill(13, 7, 15, 9, color);
        }

        // Moving the origin to the grid centre makes the needle rotate about (8,8) by
        // HudMath.pointerAngle toward the target; negative rows point along the rotated up
        // direction.
        graphics.pose().translate(8, 8);
        graphics.pose().rotate((float) HudMath.pointerAngle(yaw, target));
        // Arrowhead rows -6..0 use half = max(1,(row+6)/2), so they widen from 3 units at the tip
        // to 7 at row 0; a 3-wide stem then runs down to row 6.
        if (style == HudConfig.CompassStyle.CHEVRON) {
            for (int row = -6; row <= 0; row++) {
                int half = Math.max(1, (row + 6) / 2);
                graphics.fill(-half, row, half + 1, row + 1, color);
            }
            graphics.fill(-1, 0, 2, 6, color);
        } else {
            // Any style other than CHEVRON gets a diamond needle. At the tip end, half = (row+6)/3
            // gives width 1 at row -6 and width 3 at row -1. The tail rows mirror this in a pale
            // fixed RGB that keeps the color's alpha.
            for (int row = -6; row < 0; row++) {
                int half = (row + 6) / 3;
                graphics.fill(-half, row, half + 1, row + 1, color);
            }
            for (int row = 0; row < 6; row++) {
                int half = (5 - row) / 3;
                graphics.fill(-half, row, half + 1, row + 1, (color & 0xff000000) | 0x00e6edf2);
            }
            // A highlight stripe along the centre column of the tip half.
            graphics.fill(0, -5, 1, -1, light(color));
        }
        // The pivot pixel is drawn last so it sits over both needle halves.
        graphics.fill(0, 0, 1, 1, dark(color));

        graphics.pose().popMatrix();
    }

    public static void clock(
            GuiGraphicsExtractor graphics,
            HudConfig.ClockStyle style,
            int x,
            int y,
            int size,
            int color,
            long dayTime
    ) {
        clock(graphics, style, x, y, size, color, dayTime, false);
    }

    /**
     * MINECRAFT tries the clock item and falls back to ROUND. DIGITAL draws nothing here at all.
     * SQUARE draws an outline over a translucent dark fill, and every other style draws the round
     * ring.
     */
    public static void clock(
            GuiGraphicsExtractor graphics,
            HudConfig.ClockStyle style,
            int x,
            int y,
            int size,
            int color,
            long dayTime,
            boolean replaceColors
    ) {
        HudConfig.ClockStyle effective = style;
        if (effective == HudConfig.ClockStyle.MINECRAFT) {
            if (nativeItem(graphics, Items.CLOCK, x, y, size, replaceColors ? color : null)) return;
            effective = HudConfig.ClockStyle.ROUND;
        }
        if (effective == HudConfig.ClockStyle.DIGITAL) return;

        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(size / 16.0F, size / 16.0F);
        if (effective == HudConfig.ClockStyle.SQUARE) {
            graphics.outline(2, 2, 12, 12, color);
            // The color's alpha byte is passed as a 0–1 fraction, so an opaque color gives 1.0 and
            // a half-transparent one about 0.5.
            graphics.fill(3, 3, 13, 13, HudMath.alpha(0x40000000, ((color >>> 24) & 255) / 255.0));
        } else {
            ring(graphics, color);
        }
        // Hour marks at the top, right, bottom and left; the top mark is highlighted.
        graphics.fill(7, 2, 9, 3, light(color));
        graphics.fill(13, 7, 14, 9, color);
        graphics.fill(7, 13, 9, 14, color);
        graphics.fill(2, 7, 3, 9, color);

        // The hour hand is drawn before the minute hand so the minute hand covers it where they
        // cross, and the centre cap is drawn last.
        HudMath.ClockHands hands = HudMath.clockHands(dayTime);
        hand(graphics, hands.hour(), 3, (color & 0xff000000) | 0x00e6edf2);
        hand(graphics, hands.minute(), 5, color);
        graphics.fill(7, 7, 9, 9, light(color));
        graphics.pose().popMatrix();
    }

    /**
     * Returns false only when the player or level is missing; the callers use that result to draw
     * their fallback. With a tint, the item's particle sprite is drawn as one flat tinted sprite
     * instead of the full item model.
     */
    private static boolean nativeItem(GuiGraphicsExtractor graphics, Item item, int x, int y, int size, Integer tint) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) return false;
        // Cached stacks belong to one connection; drop them when it changes.
        if (connection != client.getConnection()) {
            STACKS.clear();
            connection = client.getConnection();
        }

        ItemStack stack = STACKS.computeIfAbsent(item, ItemStack::new);
        if (tint != null) {
            ItemStackRenderState state = new ItemStackRenderState();
            client.getItemModelResolver().updateForLiving(
                    state,
                    stack,
                    ItemDisplayContext.GUI,
                    client.player
            );
            // An empty render state draws nothing, yet the method still returns true, so the
            // caller does not fall back to the drawn icon.
            if (!state.isEmpty()) {
                // The fixed seed 0 makes pickParticleMaterial choose the same sprite every frame.
                graphics.blitSprite(
                        RenderPipelines.GUI_TEXTURED,
                        state.pickParticleMaterial(RandomSource.create(0L)).sprite(),
                        x,
                        y,
                        size,
                        size,
                        tint
                );
            }
            return true;
        }

        // Items render on a 16-unit square, so scaling by size/16 makes the item fill the
        // requested size.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(size / 16.0F, size / 16.0F);
        graphics.item(client.player, stack, 0, 0, 0);
        graphics.pose().popMatrix();
        return true;
    }

    /**
     * MoonMotion supplies the animation pose. An alpha at or below zero hides the moon entirely.
     * Pose offsets count in eighths of the icon size: with size 16, pose.x 1 shifts the moon 2 px
     * right. Width stretches only the x axis.
     */
    public static void moon(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int size,
            int color,
            long dayTime,
            HudConfig.MoonStyle style,
            HudConfig.MoonAnimation animation,
            double progress
    ) {
        MoonMotion.Pose pose = MoonMotion.pose(animation, progress);
        if (pose.alpha() <= 0) return;

        graphics.pose().pushMatrix();
        graphics.pose().translate(
                (float) (x + size / 2.0 + pose.x() * size / 8.0),
                (float) (y + size / 2.0 + pose.y() * size / 8.0)
        );
        graphics.pose().rotate((float) pose.rotation());
        graphics.pose().scale(
                (float) ((size / 16.0) * pose.scale() * pose.width()),
                (float) ((size / 16.0) * pose.scale())
        );
        // Drawing at -8,-8 with size 16 centres the 16-unit moon on the pivot, and draw's own
        // scale is then 1. The angle argument is not used by the MOON branch.
        draw(
                graphics,
                "MOON",
                -8,
                -8,
                16,
                HudMath.alpha(color, pose.alpha()),
                0F,
                dayTime,
                style
        );
        graphics.pose().popMatrix();
    }

    /**
     * Returns early when the moon is not visible at this time or the color is fully transparent.
     * The result is a moon plus three stars on a 32-unit grid. Unlike moon, the pose offsets here
     * are in grid units, so with size 32 one unit is one pixel.
     */
    public static void nightSky(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int size,
            int color,
            long dayTime,
            HudConfig.MoonStyle style,
            HudConfig.MoonAnimation animation,
            double progress,
            boolean twinkle,
            long tick
    ) {
        double visibility = NightAppearance.moonVisibility(dayTime);
        if (visibility <= 0 || (color >>> 24) == 0) return;

        MoonMotion.Pose pose = MoonMotion.pose(animation, progress);
        if (pose.alpha() <= 0) return;
        visibility *= pose.alpha();

        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(size / 32.0F, size / 32.0F);
        // The pose is applied about grid point (16,5) and then undone by the later translate, so
        // the moon and stars keep their grid coordinates while the animation pivots there.
        graphics.pose().translate((float) (16 + pose.x()), (float) (5 + pose.y()));
        graphics.pose().rotate((float) pose.rotation());
        graphics.pose().scale(
                (float) (pose.scale() * pose.width()),
                (float) pose.scale()
        );
        graphics.pose().translate(-16, -5);
        draw(graphics, "MOON", 24, 1, 8, HudMath.alpha(color, visibility), 0F, dayTime, style);

        // Three small stars, optionally twinkling.
        double starVisibility = NightAppearance.starVisibility(dayTime) * pose.alpha();
        // Each star uses a fixed RGB but keeps the caller's alpha byte.
        int alphaBits = color & 0xff000000;
        graphics.fill(3, 3, 5, 5, HudMath.alpha(
                alphaBits | 0x00d5e5ff,
                starVisibility * (twinkle ? NightAppearance.sparkle(tick, 0) : 1.0)
        ));
        graphics.fill(9, 1, 10, 2, HudMath.alpha(
                alphaBits | 0x00f0f4ff,
                starVisibility * (twinkle ? NightAppearance.sparkle(tick, 1) : 1.0)
        ));
        graphics.fill(1, 9, 2, 10, HudMath.alpha(
                alphaBits | 0x00bed8ff,
                starVisibility * (twinkle ? NightAppearance.sparkle(tick, 2) : 1.0)
        ));
        graphics.pose().popMatrix();
    }

    /**
     * Defaults the moon style to SQUARE.
     */
    public static void draw(GuiGraphicsExtractor graphics, String icon, int x, int y, int size, int color, float angle, long time) {
        draw(graphics, icon, x, y, size, color, angle, time, HudConfig.MoonStyle.SQUARE);
    }

    /**
     * Selects a glyph by name. NONE draws nothing. COMPASS delegates before this method's own
     * transform, so the icon is not scaled twice, and the angle becomes the compass yaw. Unknown
     * names fall through to the default glyph.
     */
    public static void draw(GuiGraphicsExtractor graphics, String icon, int x, int y, int size, int color, float angle, long time, HudConfig.MoonStyle moonStyle) {
        if (icon.equals("NONE")) return;
        if (icon.equals("COMPASS")) {
            compass(graphics, HudConfig.CompassStyle.ROUND, HudConfig.PointerTarget.NORTH, x, y, size, color, angle);
            return;
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(size / 16.0F, size / 16.0F);
        // Mask origins centre each mask on the grid: the 9-wide pin at x 3 spans columns 3 to 11,
        // and the 11-wide target at x 2 spans columns 2 to 12.
        switch (icon) {
            case "PIN" -> mask(graphics, PIN, 3, 2, color);
            case "PIN_OUTLINE" -> mask(graphics, OUTLINE, 3, 2, color);
            case "FLAG" -> mask(graphics, FLAG, 3, 2, color);
            case "CROSSHAIR" -> mask(graphics, TARGET, 2, 2, color);
            case "CALENDAR" -> {
                graphics.fill(2, 4, 14, 14, color);
                graphics.fill(3, 7, 13, 13, (color & 0xff000000) | 0x0017232c);
                graphics.fill(4, 2, 6, 6, light(color));
                graphics.fill(10, 2, 12, 6, light(color));
                graphics.fill(5, 9, 7, 11, color);
                graphics.fill(9, 9, 11, 11, color);
            }
            case "MOON" -> {
                // A null style reads SQUARE. moonPhase must return 0..7, because each style holds
                // exactly eight phases. Each 8×8 moon cell becomes a 2×2 block, and the run's tone
                // replaces the RGB while the alpha is kept.
                PixelRun[] runs = MOON_RUNS[(moonStyle == null ? HudConfig.MoonStyle.SQUARE : moonStyle).ordinal()][NightAppearance.moonPhase(time)];
                for (PixelRun run : runs) {
                    graphics.fill(
                            run.x * 2,
                            run.y * 2,
                            (run.x + run.width) * 2,
                            run.y * 2 + 2,
                            (color & 0xff000000) | run.tone
                    );
                }
            }
            default -> {
                // A disc of cells whose centres lie closer than √15 to (7.5,7.5). Cell (6,4) gives
                // 2.25+12.25=14.5 and is drawn, while (5,4) gives 18.5 and is skipped.
                for (int py = 4; py < 12; py++) for (int px = 4; px < 12; px++) {
                    double dx = px - 7.5, dy = py - 7.5;
                    if (dx * dx + dy * dy < 15.0) graphics.fill(px, py, px + 1, py + 1, color);
                }
                graphics.fill(7, 1, 9, 3, color);
                graphics.fill(7, 13, 9, 15, color);
                graphics.fill(1, 7, 3, 9, color);
                graphics.fill(13, 7, 15, 9, color);
                // Four 2×2 diagonal marks at (3,3), (3,11), (11,3) and (11,11).
                for (int px : new int[]{3, 11}) for (int py : new int[]{3, 11}) {
                    graphics.fill(px, py, px + 2, py + 2, color);
                }
                graphics.fill(6, 5, 9, 6, light(color));
            }
        }
        graphics.pose().popMatrix();
    }

    /**
     * Moves each channel one third of the way to 255 and keeps alpha. Red 96 becomes 96+159/3=149
     * with integer division.
     */
    private static int light(int color) {
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        // Shifts bind before & and & before |, so the alpha mask applies only to color.
        return color & 0xff000000 | (red + (255 - red) / 3) << 16 | (green + (255 - green) / 3) << 8 | (blue + (255 - blue) / 3);
    }

    /**
     * Scales each channel to two thirds and keeps alpha, so 150 becomes 100.
     */
    private static int dark(int color) {
        return color & 0xff000000 | ((color >> 16 & 255) * 2 / 3) << 16 | ((color >> 8 & 255) * 2 / 3) << 8 | (color & 255) * 2 / 3;
    }

    /**
     * Fills cells whose squared distance from (7.5,7.5) is between 31 and 48, a band about 5.6 to
     * 6.9 units out. Cell (1,7) gives 42.5 and is drawn.
     */
    private static void ring(GuiGraphicsExtractor graphics, int color) {
        for (int py = 1; py < 15; py++) for (int px = 1; px < 15; px++) {
            double dx = px - 7.5;
            double dy = py - 7.5;
            double distance = dx * dx + dy * dy;
            if (distance >= 31.0 && distance <= 48.0) graphics.fill(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * The angle is measured in radians clockwise from straight up, with y growing downward. The
     * hand plots length+1 cells from (7,7), so angle 0 with length 5 fills (7,7) up to (7,2).
     */
    private static void hand(GuiGraphicsExtractor graphics, double angle, int length, int color) {
        for (int step = 0; step <= length; step++) {
            int x = 7 + (int) Math.round(Math.sin(angle) * step);
            int y = 7 - (int) Math.round(Math.cos(angle) * step);
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    // '0' is empty, '2' uses the highlight color, anything else the base color.
    private static void mask(GuiGraphicsExtractor graphics, String[] rows, int originX, int originY, int color) {
        int highlight = light(color);
        for (int row = 0; row < rows.length; row++) {
            int column = 0;
            while (column < rows[row].length()) {
                char value = rows[row].charAt(column);
                int end = column + 1;
                while (end < rows[row].length() && rows[row].charAt(end) == value) end++;
                if (value != '0') {
                    graphics.fill(
                            originX + column,
                            originY + row,
                            originX + end,
                            originY + row + 1,
                            value == '2' ? highlight : color
                    );
                }
                column = end;
            }
        }
    }

    /**
     * Precomputes, for every style and each of eight phases, the moon's 8×8 grid as horizontal
     * runs of one tone. A day is 24000 ticks, so phase k samples the start of day k. Cells outside
     * the disc (tone -1) produce no run.
     */
    private static PixelRun[][][] createMoonRuns() {
        HudConfig.MoonStyle[] styles = HudConfig.MoonStyle.values();
        PixelRun[][][] result = new PixelRun[styles.length][8][];
        for (HudConfig.MoonStyle style : styles) {
            for (int phase = 0; phase < 8; phase++) {
                ArrayList<PixelRun> runs = new ArrayList<>();
                long dayTime = phase * 24_000L;
                for (int py = 0; py < 8; py++) {
                    int px = 0;
                    while (px < 8) {
                        int tone = moonTone(style, dayTime, px, py);
                        int end = px + 1;
                        while (end < 8 && moonTone(style, dayTime, end, py) == tone) end++;
                        if (tone >= 0) runs.add(new PixelRun(px, py, end - px, tone));
                        px = end;
                    }
                }
                result[style.ordinal()][phase] = runs.toArray(PixelRun[]::new);
            }
        }
        return result;
    }

    // -1 outside the disc, a dark tone for the unlit part, two crater pixels on the lit part.
    private static int moonTone(HudConfig.MoonStyle style, long dayTime, int px, int py) {
        if (!NightAppearance.moonInside(style, px, py)) return -1;
        if (!NightAppearance.moonLit(style, dayTime, px, py)) return 0x33414f;
        // The two crater cells show only where the moon is lit, since unlit cells return earlier.
        if ((px == 2 && py == 3) || (px == 5 && py == 5)) return 0xa9bbd2;
        return 0xdce6f5;
    }

    /**
     * x and y are cells of the 8×8 moon grid, width counts cells, and tone is an RGB value with no
     * alpha.
     */
    private record PixelRun(int x, int y, int width, int tone) {
    }

    /**
     * Built once at class initialization. createMoonRuns reads no other static field of this
     * class, so its place among the initializers does not matter.
     */
    private static final PixelRun[][][] MOON_RUNS = createMoonRuns();

    /**
     * A 9×12 pin whose inner ring uses the highlight color.
     */
    private static final String[] PIN = {
            "001111100", "011222110", "112000211", "120000021", "120000021", "112000211",
            "011222110", "011111110", "001111100", "000111000", "000111000", "000010000"
    };
    /**
     * A 9×12 outline in the base color only.
     */
    private static final String[] OUTLINE = {
            "001111100", "010000010", "100000001", "100010001", "100000001", "010000010",
            "010000010", "001000100", "001000100", "000101000", "000101000", "000010000"
    };
    /**
     * A 10×11 flag on a pole, with highlighted stripes along the cloth.
     */
    private static final String[] FLAG = {
            "1100000000", "1122222200", "1111111120", "1111111120", "1122222200",
            "1100000000", "1100000000", "1100000000", "1100000000", "1100000000", "1111000000"
    };
    /**
     * An 11×11 symmetric target mark.
     */
    private static final String[] TARGET = {
            "00000100000", "00001110000", "00110001100", "00100000100", "01000000010",
            "11000100011", "01000000010", "00100000100", "00110001100", "00001110000", "00000100000"
    };
}
