/*
 * Unit tests for the pure HUD rules, each fed fixed numbers. They cover game and wall-clock text
 * and hand angles, anchoring with clamping, compass sectors and labels, easing and swap effects,
 * colour rules and the rainbow cycle, night darkness, moon phases and masks, moon poses,
 * place-change debounce, moon entrance timing, and config normalisation and presets. Most checks
 * call static methods directly. The PlaceTransition and MoonEntrance tests drive one object
 * through a sequence, so each assertion depends on the calls made before it.
 */
package dev.bratera.mundinhos.core;

import static org.junit.jupiter.api.Assertions.*;

import dev.bratera.mundinhos.HudText;
import dev.bratera.mundinhos.core.HudConfig.Anchor;
import dev.bratera.mundinhos.core.HudConfig.DirectionText;
import dev.bratera.mundinhos.core.HudConfig.Easing;
import dev.bratera.mundinhos.core.HudConfig.MoonAnimation;
import dev.bratera.mundinhos.core.HudConfig.MoonStyle;
import dev.bratera.mundinhos.core.HudConfig.Motion;
import dev.bratera.mundinhos.core.HudConfig.MotionAxis;
import dev.bratera.mundinhos.core.HudConfig.Part;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class CoreRulesTest {
    /**
     * Dimension id that the night, tint and entrance rules accept, unlike the nether id used
     * below.
     */
    private static final String OVERWORLD = "minecraft:overworld";
    /**
     * FALLBACK is an opaque colour that no rule produces, so getting it back proves that no rule
     * matched.
     */
    private static final int FALLBACK = 0xFF010203, RED = 0xFFFF0000, GREEN = 0xFF00FF00;

    @Test
    void clockTextAndHands() {
        // Tick 0 reads 06:00 and each 1000 ticks is one hour, so 18000 is midnight. Tick 999 is
        // 59.94 minutes past six and truncates to 06:59, while -1 wraps back to 05:59.
        assertEquals("06:00", HudMath.gameTime(0, false));
        assertEquals("00:00", HudMath.gameTime(18_000, false));
        // In 12-hour form 18000 (00:00) shows as 12:00 AM, 6000 (12:00) as 12:00 PM, and 13500
        // (19:30) as 07:30 PM.
        assertEquals("12:00 AM", HudMath.gameTime(18_000, true));
        assertEquals("12:00 PM", HudMath.gameTime(6_000, true));
        assertEquals("07:30 PM", HudMath.gameTime(13_500, true));
        assertEquals("06:59", HudMath.gameTime(999, false));
        assertEquals("05:59", HudMath.gameTime(-1, false));
        assertEquals("12:05 AM", HudMath.realTime(LocalTime.of(0, 5), true));
        assertEquals("01:07 PM", HudMath.realTime(LocalTime.of(13, 7), true));

        // realClockTicks inverts gameTime: 13:30 is 7.5 hours after six, giving 7500, and 23:59:59
        // round-trips to 23:59 because the seconds are dropped rather than rounded up.
        assertEquals(0, HudMath.realClockTicks(LocalTime.of(6, 0)));
        assertEquals(18_000, HudMath.realClockTicks(LocalTime.MIDNIGHT));
        assertEquals(7_500, HudMath.realClockTicks(LocalTime.of(13, 30)));
        assertEquals("13:30", HudMath.gameTime(HudMath.realClockTicks(LocalTime.of(13, 30)), false));
        assertEquals("23:59", HudMath.gameTime(HudMath.realClockTicks(LocalTime.of(23, 59, 59)), false));

        // Angles are radians on a 12-hour dial with 0 pointing at twelve. Midnight (18000, or
        // -6000 after wrapping) puts both hands at 0, and 06:00 or 18:00 puts the hour hand at a
        // half turn, pi.
        assertEquals(new HudMath.ClockHands(0, 0), HudMath.clockHands(18_000));
        assertEquals(new HudMath.ClockHands(0, 0), HudMath.clockHands(-6_000));
        assertEquals(new HudMath.ClockHands(Math.PI, 0), HudMath.clockHands(0));
        assertEquals(new HudMath.ClockHands(Math.PI, 0), HudMath.clockHands(12_000));
        // Tick 500 is 06:30, so the hour hand is 6.5/12 of a turn and the minute hand is at a half
        // turn.
        HudMath.ClockHands half = HudMath.clockHands(500);
        assertEquals(6.5 / 12 * 2 * Math.PI, half.hour(), 1e-9);
        assertEquals(Math.PI, half.minute(), 1e-9);
        // 15:00 wraps to 3 on the dial, a quarter turn of pi/2.
        HudMath.ClockHands three = HudMath.clockHands(HudMath.realClockTicks(LocalTime.of(15, 0)));
        assertEquals(Math.PI / 2, three.hour(), 1e-9);
        assertEquals(0, three.minute(), 1e-9);
    }

    /**
     * Every case uses a 10-high element on a 480x270 screen, so the edge positions below can be
     * worked out by hand.
     */
    private static HudMath.Position at(Anchor anchor, double width, double offsetX, double offsetY, int clearance) {
        return HudMath.anchor(anchor, width, 10, 480, 270, offsetX, offsetY, clearance);
    }

    @Test
    void anchorsAndClamping() {
        // Docked anchors keep a 4-pixel margin: the centre x is (480-50)/2=215, the right x is
        // 480-50-4=426 and the bottom y is 270-10-4=256.
        assertEquals(new HudMath.Position(4, 4), at(Anchor.TOP_LEFT, 50, 0, 0, 0));
        assertEquals(new HudMath.Position(215, 4), at(Anchor.TOP_CENTER, 50, 0, 0, 0));
        assertEquals(new HudMath.Position(426, 4), at(Anchor.TOP_RIGHT, 50, 0, 0, 0));
        assertEquals(new HudMath.Position(4, 256), at(Anchor.BOTTOM_LEFT, 50, 0, 0, 0));
        assertEquals(new HudMath.Position(426, 256), at(Anchor.BOTTOM_RIGHT, 50, 0, 0, 0));
        // HOTBAR clearance is subtracted from y (197-14=183), and FREE adds the offsets to the
        // margin (4+100, 4+50).
        assertEquals(new HudMath.Position(215, 197), at(Anchor.HOTBAR, 50, 0, 0, 0));
        assertEquals(new HudMath.Position(215, 183), at(Anchor.HOTBAR, 50, 0, 0, 14));
        assertEquals(new HudMath.Position(104, 54), at(Anchor.FREE, 50, 100, 50, 0));
        // Offsets that push past an edge clamp with a 2-pixel margin: 480-50-2=428 and
        // 270-10-2=258.
        assertEquals(new HudMath.Position(2, 2), at(Anchor.TOP_LEFT, 50, -100, -100, 0));
        assertEquals(new HudMath.Position(428, 258), at(Anchor.BOTTOM_RIGHT, 50, 1_000, 1_000, 0));
        // An element wider or taller than the screen pins to x 2 or y 2. In the last case y clamps
        // while x still gets 4+50.
        assertEquals(new HudMath.Position(2, 4), at(Anchor.TOP_RIGHT, 600, 0, 0, 0));
        assertEquals(new HudMath.Position(54, 2), HudMath.anchor(Anchor.BOTTOM_LEFT, 20, 400, 480, 270, 50, 50, 0));
    }

    @Test
    void directionSectors() {
        // Sectors are 45° wide and centred on yaw 0 = south. The range -22.5 through 22.4 stays
        // "S", and 22.5 already belongs to the next sector. HudMath uses the letters shown here,
        // such as "O" and "L".
        assertEquals("S", HudMath.direction(0));
        assertEquals("S", HudMath.direction(22.4f));
        assertEquals("SO", HudMath.direction(22.5f));
        assertEquals("S", HudMath.direction(-22.5f));
        assertEquals("SE", HudMath.direction(-22.6f));
        assertEquals("O", HudMath.direction(90));
        assertEquals("N", HudMath.direction(180));
        assertEquals("N", HudMath.direction(-180));
        assertEquals("L", HudMath.direction(-90));
        assertEquals("NE", HudMath.direction(-135));

        // HudText gives English letters, and the degree form is yaw+180 wrapped to 0..359. Yaw 90
        // and -270 both give 270°, and 179.6 gives 359.6, which rounds to 360 and prints as 0°.
        assertEquals("W", HudText.direction(90, DirectionText.CARDINAL));
        assertEquals("NE", HudText.direction(-135, DirectionText.CARDINAL));
        assertEquals("270°", HudText.direction(90, DirectionText.DEGREES));
        assertEquals("270°", HudText.direction(-270, DirectionText.DEGREES));
        assertEquals("0°", HudText.direction(179.6f, DirectionText.DEGREES));
        assertEquals("E 90°", HudText.direction(-90, DirectionText.BOTH));
        assertEquals("", HudText.direction(0, DirectionText.NONE));
        assertEquals("N 0°", HudMath.directionLabel(180, DirectionText.BOTH));
    }

    @Test
    void effectsAndEasingEnds() {
        // Every easing clamps its input to 0..1, so -1 gives 0 and both 1 and 2 give 1.
        for (Easing easing : Easing.values()) {
            assertEquals(0, HudMath.ease(-1, easing));
            assertEquals(1, HudMath.ease(1, easing));
            assertEquals(1, HudMath.ease(2, easing));
        }
        assertEquals(0.75, HudMath.ease(0.5, Easing.SWIFT), 1e-9);
        assertEquals(0.5, HudMath.ease(0.5, Easing.SMOOTH), 1e-9);
        assertEquals(0.3, HudMath.ease(0.3, Easing.LINEAR), 1e-9);

        // At progress 1 every motion is settled, and NONE is settled at any progress.
        HudMath.Effect settled = new HudMath.Effect(1, 1, 1, 0, 0, 0, 1, true);
        for (Motion motion : Motion.values()) assertEquals(settled, HudMath.effect(1, motion, 4));
        assertEquals(settled, HudMath.effect(0.2, Motion.NONE, 4));
        // Progress far below 0 is clamped to the start: the old content still shows, at full width
        // and no lift.
        HudMath.Effect start = HudMath.effect(-3, Motion.FLIP, 4);
        assertFalse(start.next());
        assertEquals(1, start.width());
        assertEquals(0, start.lift(), 1e-9);

        // COIN shows the next content by 0.3, while FLIP under linear easing waits until exactly
        // 0.5. The overload without easing or axis has already switched at 0.3.
        assertTrue(HudMath.effect(0.3, Motion.COIN, 2, Easing.LINEAR, MotionAxis.SIDE).next());
        assertFalse(HudMath.effect(0.3, Motion.FLIP, 2, Easing.LINEAR, MotionAxis.SIDE).next());
        assertFalse(HudMath.effect(0.49, Motion.FLIP, 2, Easing.LINEAR, MotionAxis.SIDE).next());
        assertTrue(HudMath.effect(0.5, Motion.FLIP, 2, Easing.LINEAR, MotionAxis.SIDE).next());
        assertTrue(HudMath.effect(0.3, Motion.FLIP, 2).next());
        // A coin at 0.25 is squeezed to width 0.025 and lifted by sin(pi/4) times the amount
        // argument, 2. With a VERTICAL flip the height is squeezed instead and the width stays 1.
        HudMath.Effect coin = HudMath.effect(0.25, Motion.COIN, 2, Easing.LINEAR, MotionAxis.SIDE);
        assertEquals(0.025, coin.width(), 1e-9);
        assertEquals(Math.sin(Math.PI / 4) * 2, coin.lift(), 1e-9);
        HudMath.Effect flip = HudMath.effect(0.5, Motion.FLIP, 2, Easing.LINEAR, MotionAxis.VERTICAL);
        assertEquals(1, flip.width());
        assertEquals(0.025, flip.height(), 1e-9);
        assertEquals(1, flip.lift(), 1e-9);

        // CROSSFADE shows the next content with alpha equal to progress. FADE dims the old content
        // to 0.5 at 0.25 and brings the new content back to 0.5 at 0.75.
        HudMath.Effect cross = HudMath.effect(0.4, Motion.CROSSFADE, 2, Easing.LINEAR, MotionAxis.SIDE);
        assertTrue(cross.next());
        assertEquals(0.4, cross.alpha(), 1e-9);
        HudMath.Effect fadeOut = HudMath.effect(0.25, Motion.FADE, 2, Easing.LINEAR, MotionAxis.SIDE);
        HudMath.Effect fadeIn = HudMath.effect(0.75, Motion.FADE, 2, Easing.LINEAR, MotionAxis.SIDE);
        assertEquals(0.5, fadeOut.alpha(), 1e-9);
        assertFalse(fadeOut.next());
        assertEquals(0.5, fadeIn.alpha(), 1e-9);
        assertTrue(fadeIn.next());
        // SPRING starts at scale 1 but leaves 1 early in the motion.
        assertEquals(1, HudMath.effect(0, Motion.FLIP, 2, Easing.SPRING, MotionAxis.SIDE).scale(), 1e-9);
        assertNotEquals(1, HudMath.effect(0.1, Motion.FLIP, 2, Easing.SPRING, MotionAxis.SIDE).scale(), 1e-6);
    }

    @Test
    void colourRulesAndRainbow() {
        // A new config has no colour rules, so every lookup returns the fallback and nothing is
        // animated.
        HudConfig config = new HudConfig();
        long now = 4_321;
        assertEquals(FALLBACK, HudColors.resolve(config, HudColors.textKey(Part.DAY), FALLBACK, now, 0));
        assertEquals(FALLBACK, HudColors.digit(config, "X", '5', 2, FALLBACK, now));
        assertFalse(HudColors.animated(config));
        // textKey(Part.DAY) is the literal "part.DAY.text", and the icon key for the same part is
        // separate, so it stays at the fallback.
        config.colorRules.put(HudColors.textKey(Part.DAY), HudColors.Rule.solid(RED));
        assertEquals(RED, HudColors.resolve(config, "part.DAY.text", FALLBACK, now, 0));
        assertEquals(FALLBACK, HudColors.resolve(config, HudColors.iconKey(Part.DAY), FALLBACK, now, 0));

        // For a coordinate, the value rule colours every digit unless a digit.N rule exists for
        // that index. The label has its own key. A minus sign ignores digit rules and uses the
        // value rule until a minus rule is added.
        config.colorRules.put("coord.X.value", HudColors.Rule.solid(RED));
        config.colorRules.put("coord.X.digit.2", HudColors.Rule.solid(GREEN));
        assertEquals(RED, HudColors.value(config, "X", FALLBACK, now));
        assertEquals(FALLBACK, HudColors.label(config, "X", FALLBACK, now));
        assertEquals(RED, HudColors.digit(config, "X", '5', 1, FALLBACK, now));
        assertEquals(GREEN, HudColors.digit(config, "X", '5', 2, FALLBACK, now));
        assertEquals(RED, HudColors.digit(config, "X", '-', 2, FALLBACK, now));
        config.colorRules.put("coord.X.minus", HudColors.Rule.solid(HudConfig.BLUE));
        assertEquals(HudConfig.BLUE, HudColors.digit(config, "X", '-', 0, FALLBACK, now));

        // Rainbow rules make the config animated. Each lookup passes its own last argument to
        // rainbowColor: 4 for the value, 7 for digit '7' at index 3, and 2 for the label.
        config.colorRules.put("coord.Y.value", HudColors.Rule.rainbow(6_000));
        config.colorRules.put("coord.Z.label", HudColors.Rule.rainbow(6_000));
        assertTrue(HudColors.animated(config));
        assertEquals(HudColors.rainbowColor(now, 6_000, 4), HudColors.value(config, "Y", FALLBACK, now));
        assertEquals(HudColors.rainbowColor(now, 6_000, 7), HudColors.digit(config, "Y", '7', 3, FALLBACK, now));
        assertEquals(HudColors.rainbowColor(now, 6_000, 2), HudColors.label(config, "Z", FALLBACK, now));

        // A null mode becomes SOLID, and the period is clamped to 1500..30000 ms, so 10 gives 1500
        // and 60000 gives 30000.
        HudColors.Rule nullMode = new HudColors.Rule(null, RED, 10);
        assertEquals(HudColors.Mode.SOLID, nullMode.mode());
        assertEquals(1_500, nullMode.periodMs());
        assertEquals(30_000, HudColors.Rule.rainbow(60_000).periodMs());
        assertEquals(HudColors.rainbowColor(1_000, 1_500, 0), HudColors.Rule.rainbow(10).resolve(FALLBACK, 1_000, 0));

        // The colour moves in steps: 990 and 1022 fall in one step and 1023 starts the next. Times
        // wrap by the period, so 1000 matches 7000 and -500 matches 5500.
        assertEquals(0xFFFF4747, HudColors.rainbowColor(0, 6_000, 0));
        assertEquals(HudColors.rainbowColor(990, 6_000, 0), HudColors.rainbowColor(1_022, 6_000, 0));
        assertNotEquals(HudColors.rainbowColor(1_022, 6_000, 0), HudColors.rainbowColor(1_023, 6_000, 0));
        assertEquals(HudColors.rainbowColor(1_000, 6_000, 2), HudColors.rainbowColor(7_000, 6_000, 2));
        assertEquals(HudColors.rainbowColor(-500, 6_000, 1), HudColors.rainbowColor(5_500, 6_000, 1));
        // Every sampled colour is opaque, has each channel at least 71, and has its brightest
        // channel at 255.
        for (int time = 0; time < 6_000; time += 7) {
            int color = HudColors.rainbowColor(time, 6_000, time % 3);
            assertEquals(0xFF, color >>> 24);
            for (int shift : new int[]{0, 8, 16}) assertTrue((color >> shift & 0xFF) >= 71, Integer.toHexString(color));
            assertEquals(255, Math.max(color >> 16 & 0xFF, Math.max(color >> 8 & 0xFF, color & 0xFF)));
        }
    }

    @Test
    void nightDarknessMoonPhasesAndMasks() {
        // Darkness rises linearly from 0 at 12000 to 1 at 14000, holds until 22000, and falls to 0
        // at 24000. Ticks wrap, so -1000 acts as 23000 and gives 0.5.
        assertEquals(0, NightAppearance.darkness(12_000));
        assertEquals(0.5, NightAppearance.darkness(13_000), 1e-9);
        assertEquals(1, NightAppearance.darkness(14_000));
        assertEquals(1, NightAppearance.darkness(22_000));
        assertEquals(0.5, NightAppearance.darkness(23_000), 1e-9);
        assertEquals(0, NightAppearance.darkness(24_000));
        assertEquals(0.5, NightAppearance.darkness(-1_000), 1e-9);
        assertEquals(0, NightAppearance.moonVisibility(11_999));
        assertEquals(1, NightAppearance.moonVisibility(12_000));
        assertEquals(0.5, NightAppearance.moonVisibility(23_000), 1e-9);

        // The phase advances once per 24000 ticks over 8 phases using floor division, so -1 and
        // -24000 are phase 7 and -24001 is phase 6. Phase 4 has zero light.
        assertEquals(0, NightAppearance.moonPhase(23_999));
        assertEquals(1, NightAppearance.moonPhase(24_000));
        assertEquals(7, NightAppearance.moonPhase(-1));
        assertEquals(7, NightAppearance.moonPhase(-24_000));
        assertEquals(6, NightAppearance.moonPhase(-24_001));
        assertEquals("Lua nova", NightAppearance.moonName(4 * 24_000));
        assertEquals(0, NightAppearance.moonLight(4 * 24_000));

        // Only the overworld qualifies, a null place never does, and some place ids in each prefix
        // group are refused.
        assertTrue(NightAppearance.supports(OVERWORLD, "default.overworld"));
        assertFalse(NightAppearance.supports("minecraft:the_nether", "default.overworld"));
        assertFalse(NightAppearance.supports(OVERWORLD, null));
        assertTrue(NightAppearance.supports(OVERWORLD, "biome.plains"));
        assertFalse(NightAppearance.supports(OVERWORLD, "biome.deep_dark"));
        assertTrue(NightAppearance.supports(OVERWORLD, "structure.pillager_outpost"));
        assertFalse(NightAppearance.supports(OVERWORLD, "structure.ruined_portal_nether"));
        assertTrue(NightAppearance.supports(OVERWORLD, "variant.village_desert"));
        assertTrue(NightAppearance.supports(OVERWORLD, "feature.desert_well"));
        assertFalse(NightAppearance.supports(OVERWORLD, "feature.geode"));
        assertTrue(NightAppearance.supports(OVERWORLD, "environment.ravine"));
        assertFalse(NightAppearance.supports(OVERWORLD, "environment.underwater"));

        // Moon masks are sampled on an 8x8 grid. The square full moon lights every cell, phase 4
        // lights none in either style, and a null style at phase 2 lights exactly the right half.
        int full = 0, lit = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                assertTrue(NightAppearance.moonLit(MoonStyle.SQUARE, 0, x, y));
                assertFalse(NightAppearance.moonLit(MoonStyle.SQUARE, 4 * 24_000, x, y));
                assertFalse(NightAppearance.moonLit(MoonStyle.ROUND, 4 * 24_000, x, y));
                assertEquals(x >= 4, NightAppearance.moonLit(null, 2 * 24_000, x, y));
                if (NightAppearance.moonLit(MoonStyle.ROUND, 0, x, y)) full++;
                if (NightAppearance.moonInside(MoonStyle.ROUND, x, y)) lit++;
            }
        }
        // The round full moon lights the same cell count that moonInside reports, strictly between
        // half and all 64. Corner (0,0) is dark, and x 8 lies outside the grid.
        assertEquals(lit, full);
        assertTrue(full < 64 && full > 32, "round full moon cells " + full);
        assertFalse(NightAppearance.moonLit(MoonStyle.ROUND, 0, 0, 0));
        assertTrue(NightAppearance.moonLit(MoonStyle.ROUND, 0, 0, 3));
        assertFalse(NightAppearance.moonLit(MoonStyle.SQUARE, 0, 8, 0));

        // Amount 0 or NaN returns the colour unchanged. Amounts above 1 act as 1, which maps white
        // to 0x859ED9 and keeps the alpha byte.
        assertEquals(0x80123456, NightAppearance.tint(0x80123456, 0));
        assertEquals(0x80123456, NightAppearance.tint(0x80123456, Double.NaN));
        assertEquals(0x80859ED9, NightAppearance.tint(0x80FFFFFF, 1));
        assertEquals(0x80859ED9, NightAppearance.tint(0x80FFFFFF, 5));
        HudConfig config = new HudConfig();
        // At midnight in the plains the default config gives 0.45, deep_dark gives 0, and turning
        // nightWorld off zeroes skyAmount.
        assertEquals(0.45, NightAppearance.amount(config, 18_000, OVERWORLD, "biome.plains"), 1e-9);
        assertEquals(0, NightAppearance.amount(config, 18_000, OVERWORLD, "biome.deep_dark"));
        config.nightWorld = false;
        assertEquals(0, NightAppearance.skyAmount(config, 18_000, OVERWORLD, "biome.plains"));
    }

    @Test
    void moonMotion() {
        // Progress is elapsed/duration: 400 of 800 ms gives 0.5. A time before the start gives 0,
        // and a NONE start or a zero duration gives 1.
        assertEquals(1, MoonMotion.progress(MoonEntrance.NONE, 0, 800));
        assertEquals(0.5, MoonMotion.progress(1_000, 1_400, 800));
        assertEquals(0, MoonMotion.progress(1_000, 900, 800));
        assertEquals(1, MoonMotion.progress(0, 5, 0));

        // Every animation is settled at 1, as are NaN, infinity, a null animation and NONE.
        // Starting poses: FADE has alpha 0, SCALE begins at 0.25, RISE begins 8 lower, TURN begins
        // at width 0.04, and ARC begins at (-9,7) turned by -0.35.
        MoonMotion.Pose settled = new MoonMotion.Pose(1, 1, 1, 0, 0, 0);
        for (MoonAnimation animation : MoonAnimation.values()) assertEquals(settled, MoonMotion.pose(animation, 1));
        assertEquals(settled, MoonMotion.pose(MoonAnimation.RISE, Double.NaN));
        assertEquals(settled, MoonMotion.pose(MoonAnimation.RISE, Double.POSITIVE_INFINITY));
        assertEquals(settled, MoonMotion.pose(null, 0.5));
        assertEquals(settled, MoonMotion.pose(MoonAnimation.NONE, 0));
        assertEquals(new MoonMotion.Pose(0, 1, 1, 0, 0, 0), MoonMotion.pose(MoonAnimation.FADE, -2));
        assertEquals(new MoonMotion.Pose(0, 0.25, 1, 0, 0, 0), MoonMotion.pose(MoonAnimation.SCALE, 0));
        assertEquals(new MoonMotion.Pose(0, 1, 1, 0, 8, 0), MoonMotion.pose(MoonAnimation.RISE, 0));
        assertEquals(0.04, MoonMotion.pose(MoonAnimation.TURN, 0).width(), 1e-9);
        MoonMotion.Pose arc = MoonMotion.pose(MoonAnimation.ARC, 0);
        assertEquals(-9, arc.x(), 1e-9);
        assertEquals(7, arc.y(), 1e-9);
        assertEquals(-0.35, arc.rotation(), 1e-9);
    }

    @Test
    void placeTransitionDebounce() {
        // The first update adopts its value at once with full progress. A new value must persist
        // for the delay: "b", first seen at 10, takes over at 110 and not at 109.
        PlaceTransition transition = new PlaceTransition();
        transition.update("a", 0, 100);
        assertEquals("a", transition.current());
        assertEquals(1, transition.progress(0, 100));
        transition.update("b", 10, 100);
        transition.update("b", 109, 100);
        assertEquals("a", transition.current());
        transition.update("b", 110, 100);
        assertEquals("b", transition.current());
        assertEquals("a", transition.previous());
        // Progress counts from the switch at 110: at 210 with a 200 ms duration it is 0.5.
        assertEquals(0, transition.progress(110, 200));
        assertEquals(0.5, transition.progress(210, 200));

        // Going back to the current "b" at 350 drops the pending "c", so "c" restarts its wait at
        // 360 and switches at 460, not at 400.
        transition.update("c", 300, 100);
        transition.update("b", 350, 100);
        transition.update("c", 360, 100);
        transition.update("c", 450, 100);
        assertEquals("b", transition.current());
        transition.update("c", 460, 100);
        assertEquals("c", transition.current());

        // changeNow skips the wait and starts a fresh transition. Repeating the current value
        // leaves previous alone. With a zero delay "e" switches on its first update, and a zero
        // duration reports progress 0.
        transition.changeNow("d", 500);
        assertEquals("d", transition.current());
        assertEquals("c", transition.previous());
        assertEquals(0, transition.progress(500, 100));
        transition.update("d", 501, 100);
        assertEquals("c", transition.previous());
        transition.update("e", 700, 0);
        assertEquals("e", transition.current());
        assertEquals(0, transition.progress(700, 0));

        // reset sets previous to the new value with progress 1, so no transition plays. A fresh
        // object's first changeNow behaves the same way.
        transition.reset("f", 800);
        assertEquals("f", transition.previous());
        assertEquals(1, transition.progress(800, 100));
        PlaceTransition fresh = new PlaceTransition();
        fresh.changeNow("x", 0);
        assertEquals("x", fresh.previous());
        assertEquals(1, fresh.progress(0, 100));
    }

    @Test
    void moonEntrance() {
        // The first sighting of a world, and later ticks of the same night, give NONE. Once a new
        // night begins, at 36000 (12000 into the day), the call's timestamp becomes the entrance
        // start and is kept for the rest of that night.
        MoonEntrance entrance = new MoonEntrance();
        Object world = new Object(), other = new Object();
        assertEquals(MoonEntrance.NONE, entrance.update(world, OVERWORLD, 18_000, 5));
        assertEquals(MoonEntrance.NONE, entrance.update(world, OVERWORLD, 18_010, 6));
        assertEquals(MoonEntrance.NONE, entrance.update(world, OVERWORLD, 25_000, 7));
        assertEquals(100, entrance.update(world, OVERWORLD, 36_000, 100));
        assertEquals(100, entrance.update(world, OVERWORLD, 36_010, 200));
        // The next night, at 60010, restarts the entrance. Leaving for the nether gives NONE, and
        // coming back mid-night starts a new entrance at 500.
        assertEquals(300, entrance.update(world, OVERWORLD, 60_010, 300));
        assertEquals(MoonEntrance.NONE, entrance.update(world, "minecraft:the_nether", 60_020, 400));
        assertEquals(500, entrance.update(world, OVERWORLD, 60_030, 500));
        // A different world object, or a null one, counts as a first sighting and gives NONE.
        assertEquals(MoonEntrance.NONE, entrance.update(other, OVERWORLD, 60_040, 600));
        assertEquals(MoonEntrance.NONE, entrance.update(null, OVERWORLD, 60_050, 700));
        assertEquals(MoonEntrance.NONE, entrance.update(other, OVERWORLD, 60_060, 800));
        assertEquals(MoonEntrance.NONE, entrance.update(other, OVERWORLD, 60_070, 900));
    }

    @Test
    void configNormalizeAndPresets() {
        // With realClock set, normalize swaps TIME for REAL_TIME, copies twelveHour and brackets
        // into their real-clock fields, and clears realClock and realClockIcon. It also drops
        // nulls and the second COORDS.
        HudConfig clock = new HudConfig();
        clock.realClock = clock.twelveHour = clock.brackets = true;
        clock.order = new ArrayList<>(Arrays.asList(Part.COORDS, null, Part.TIME, Part.DAY, Part.COORDS));
        clock.normalize();
        assertEquals(List.of(Part.COORDS, Part.REAL_TIME, Part.DAY), clock.order);
        assertTrue(clock.realTwelveHour && clock.realBrackets);
        assertFalse(clock.realClockIcon || clock.realClock);
        // Because realClock is now cleared, a later normalize does not copy twelveHour again.
        clock.twelveHour = false;
        clock.normalize();
        assertTrue(clock.realTwelveHour);
        HudConfig both = new HudConfig();
        both.realClock = true;
        both.order = List.of(Part.TIME, Part.REAL_TIME);
        // When both clocks are listed, TIME is dropped, and the resulting list accepts add.
        both.normalize();
        assertEquals(List.of(Part.REAL_TIME), both.order);
        both.order.add(Part.DAY);

        // Malformed axis offsets for X become {0,0} and a missing Z is filled in, while the
        // unknown key W is kept as it is. Colour keys over 80 characters and null rules are
        // removed.
        HudConfig broken = new HudConfig();
        broken.axisOffsets.put("X", new int[]{1, 2, 3});
        broken.axisOffsets.put("Y", new int[]{5, 6});
        broken.axisOffsets.put("W", new int[]{9});
        broken.colorRules.put("k".repeat(80), HudColors.Rule.solid(RED));
        broken.colorRules.put("k".repeat(81), HudColors.Rule.solid(RED));
        broken.colorRules.put("empty", null);
        broken.order = null;
        broken.coords = null;
        broken.modules = null;
        broken.realClockStyle = HudConfig.ClockStyle.MINECRAFT;
        broken.dayLabel = null;
        broken.coordinateLabel = "a\nb\rc";
        broken.scale = Double.NaN;
        broken.moonDurationMs = 0;
        broken.normalize();
        assertArrayEquals(new int[]{0, 0}, broken.axisOffsets.get("X"));
        assertArrayEquals(new int[]{5, 6}, broken.axisOffsets.get("Y"));
        assertArrayEquals(new int[]{0, 0}, broken.axisOffsets.get("Z"));
        assertArrayEquals(new int[]{9}, broken.axisOffsets.get("W"));
        assertEquals(List.of("k".repeat(80)), List.copyOf(broken.colorRules.keySet()));
        // Each null or invalid field gets a default: an empty mutable order, XYZ coords, one
        // module per Part, ROUND style, "DIA", line breaks turned into spaces, scale 0.4 and a 200
        // ms moon duration.
        assertEquals(List.of(), broken.order);
        broken.order.add(Part.DAY);
        assertEquals(HudConfig.Coords.XYZ, broken.coords);
        assertEquals(Part.values().length, broken.modules.size());
        assertEquals(HudConfig.ClockStyle.ROUND, broken.realClockStyle);
        assertEquals("DIA", broken.dayLabel);
        assertEquals("a b c", broken.coordinateLabel);
        assertEquals(0.4, broken.scale);
        assertEquals(200, broken.moonDurationMs);

        // Preset names are stored in Portuguese. HudText.preset translates the listed ones and
        // returns any other name unchanged.
        List<String> layouts = HudConfig.presets();
        assertEquals(List.of("Original", "Compacto", "Explorador", "Instrumentos", "Dois horários", "Minimalista"), layouts);
        assertEquals(List.of("Original", "Compact", "Explorer", "Instruments", "Two clocks", "Minimal"),
                layouts.stream().map(HudText::preset).toList());
        assertEquals("Vertical", HudText.preset("Vertical"));
        HudConfig explorer = HudConfig.preset("Explorador");
        assertEquals(List.of(Part.COORDS, Part.WORLD, Part.PLACE, Part.DIRECTION, Part.TIME), explorer.order);
        assertFalse(explorer.clockIcon);
        HudConfig minimal = HudConfig.preset("Minimalista");
        assertEquals(HudConfig.Icon.AUTO, minimal.icon);
        assertEquals(List.of(Part.COORDS), minimal.order);
        minimal.order.add(Part.DAY);
        // "Vertical" and "Dois relógios" are accepted by preset although neither appears in the
        // presets() list. An unknown name keeps that name with the default order.
        HudConfig vertical = HudConfig.preset("Vertical");
        assertEquals(HudConfig.AxisLayout.VERTICAL, vertical.axisLayout);
        assertEquals(Anchor.TOP_LEFT, vertical.anchor);
        assertEquals(List.of(Part.WORLD, Part.COORDS, Part.PLACE), vertical.order);
        HudConfig twoClocks = HudConfig.preset("Dois relógios");
        assertEquals(List.of(Part.COORDS, Part.DAY, Part.WORLD, Part.TIME, Part.REAL_TIME), twoClocks.order);
        assertTrue(twoClocks.style(Part.REAL_TIME).free);
        HudConfig unknown = HudConfig.preset("Meu perfil");
        assertEquals("Meu perfil", unknown.preset);
        assertEquals(new HudConfig().order, unknown.order);
        // dayLabel translates "Dia:" and "DIA" and leaves any other text as it is.
        assertEquals("Day:", HudText.dayLabel("Dia:"));
        assertEquals("Day", HudText.dayLabel("DIA"));
        assertEquals("Hoje", HudText.dayLabel("Hoje"));
    }
}
