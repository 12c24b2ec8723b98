/*
 * Holds every setting of a HUD overlay as public mutable fields, with enums for each choice and a
 * per-part ModuleStyle map. After fields are set or loaded, normalize() repairs them: it clamps
 * numbers, replaces nulls with defaults, removes duplicates from the part order and turns the
 * realClock flag into a REAL_TIME part. preset(name) builds a fresh config, either through
 * applyLayout for the names in presets() or through its own switch of extra names, and calls
 * normalize in both cases before returning. The migrate methods rewrite older stored colors and
 * preset names into current ones.
 */
package dev.bratera.mundinhos.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class HudConfig {
	/**
	 * Default for accentColor and separatorColor, and the value that migrateLegacyPalette moves
	 * older colors to.
	 */
	public static final int BLUE = 0xFF61B8FF;

	public enum Coords { NUMBERS, XYZ, EACH, SUFFIX }
	public enum Icon { AUTO, GLOBE, PIN, PIN_OUTLINE, FLAG, CROSSHAIR, COMPASS, NONE }
	public enum CompassStyle { MINECRAFT, RECOVERY, ROUND, NEEDLE, CHEVRON }
	public enum ClockStyle { MINECRAFT, ROUND, SQUARE, DIGITAL }
	public enum PointerTarget { NORTH, FACING }
	public enum DirectionText { CARDINAL, DEGREES, BOTH, NONE }
	public enum Motion { COIN, FLIP, FADE, CROSSFADE, POP, SLIDE, TILT, NONE }
	public enum Easing { SMOOTH, SWIFT, SPRING, LINEAR }
	public enum MotionAxis { SIDE, VERTICAL }
	public enum MoonStyle { SQUARE, ROUND }
	public enum MoonAnimation { FADE, RISE, SCALE, TURN, ARC, NONE }
	public enum Anchor { HOTBAR, TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, FREE }
	public enum AxisLayout { INLINE, VERTICAL, INDEPENDENT }
	public enum Separators { COORDS, ALL, NONE }
	public enum Part { COORDS, DAY, WORLD, WEATHER, TIME, REAL_TIME, DIRECTION, PLACE }

	/**
	 * Per-part overrides for size, placement and tint. A null tint means useIconTint falls back to
	 * the config-wide tintWorld or tintVanilla.
	 */
	public static final class ModuleStyle {
		public double scale = 1.0, textScale = 1.0, iconScale = 1.0;
		public boolean free = false;
		public Anchor anchor = Anchor.TOP_RIGHT;
		public int x = 0, y = 0;
		public Integer color = null, iconColor = null;
		public Boolean tint = null;
		/**
		 * NaN or infinite scales fall to the lower bound through clamp, so a NaN scale becomes
		 * 0.5.
		 */
		public void normalize() {
			scale = clamp(scale, 0.5, 3.0);
			textScale = clamp(textScale, 0.5, 2.0);
			iconScale = clamp(iconScale, 0.5, 3.0);
			x = Math.clamp(x, -10_000, 10_000);
			y = Math.clamp(y, -10_000, 10_000);
			if (anchor == null) anchor = Anchor.TOP_RIGHT;
		}
	}

	public boolean enabled = true;
	public boolean shadow = true, showY = true, coloredAxes = false, background = false;
	public boolean clockIcon = false, compassIcon = true, hideWithDebug = true;
	public boolean detectStructures = true, nearbyHints = false, realClock = false, twelveHour = false, brackets = false;
	public boolean axisLabelsColored = true;
	public boolean tintWorld = false, tintVanilla = false;
	public boolean nightWorld = true, nightDetails = true;
	public MoonStyle moonStyle = MoonStyle.SQUARE;
	public MoonAnimation moonAnimation = MoonAnimation.FADE;
	public int moonDurationMs = 800;
	public boolean starTwinkle = true;
	public double nightStrength = 0.75;
	public boolean showTimeText = true, showRealTimeText = true, dayIcon = false, realClockIcon = true, realTwelveHour = false, realBrackets = false;
	public double scale = 1.0, textScale = 1.0, iconSize = 12.0, gap = 6.0, opacity = 1.0, hop = 2.0;
	public int offsetX = 0, offsetY = 0, durationMs = 450, settleMs = 800;
	public int textColor = 0xFFF4F4F4, accentColor = BLUE, separatorColor = BLUE;
	public int xColor = 0xFFFF8B89, yColor = 0xFF9BE09B, zColor = 0xFF9DBAFF;
	public int backgroundColor = 0x66000000;

	public Coords coords = Coords.EACH;
	public Icon icon = Icon.AUTO;
	public Icon coordinateIcon = Icon.NONE;
	public CompassStyle compassStyle = CompassStyle.MINECRAFT;
	public ClockStyle clockStyle = ClockStyle.MINECRAFT;
	public ClockStyle realClockStyle = ClockStyle.ROUND;
	public PointerTarget pointerTarget = PointerTarget.NORTH;
	public DirectionText directionText = DirectionText.CARDINAL;
	public Motion motion = Motion.FLIP;
	public Easing easing = Easing.SMOOTH;
	public MotionAxis motionAxis = MotionAxis.SIDE;
	public Anchor anchor = Anchor.HOTBAR;
	public AxisLayout axisLayout = AxisLayout.INLINE;
	public Separators separators = Separators.COORDS;
	public String axisSeparator = " ", separator = "|";
	public List<Part> order = new ArrayList<>(List.of(Part.COORDS, Part.DAY, Part.WORLD, Part.TIME));
	public Map<String, int[]> axisOffsets = new LinkedHashMap<>();
	public Map<String, String> iconOverrides = new LinkedHashMap<>();
	/**
	 * Filled lazily by style(), and completed for every Part by normalize().
	 */
	public Map<Part, ModuleStyle> modules = new LinkedHashMap<>();
	public Map<String, HudColors.Rule> colorRules = new LinkedHashMap<>();
	public String coordinateLabel = "XYZ", dayLabel = "Dia", fixedPlace = "";
	public String preset = "Original";

	/**
	 * Creates and stores a default ModuleStyle the first time a part is asked for, so even a read
	 * adds to modules.
	 */
	public ModuleStyle style(Part part) { return modules.computeIfAbsent(part, ignored -> new ModuleStyle()); }
	/**
	 * A per-part tint wins when set. Otherwise the world flag picks tintWorld or tintVanilla.
	 */
	public boolean useIconTint(Part part, boolean world) {
		Boolean tint = style(part).tint;
		return tint == null ? world ? tintWorld : tintVanilla : tint;
	}

	/**
	 * Must run after loading or editing. Later steps rely on earlier ones, for example the
	 * realClock conversion needs order to be a non-null, mutable list first.
	 */
	public void normalize() {
		scale = clamp(scale, 0.4, 3.0); iconSize = clamp(iconSize, 7, 32); textScale = clamp(textScale, 0.5, 2.0); nightStrength = clamp(nightStrength, 0, 1); if (moonStyle == null) moonStyle = MoonStyle.SQUARE; if (moonAnimation == null) moonAnimation = MoonAnimation.FADE; moonDurationMs = Math.clamp(moonDurationMs, 200, 2400); gap = clamp(gap, 0, 24);
		opacity = clamp(opacity, 0.15, 1); hop = clamp(hop, 0, 12); durationMs = Math.clamp(durationMs, 150, 1800); settleMs = Math.clamp(settleMs, 0, 5000);
		offsetX = Math.clamp(offsetX, -10_000, 10_000); offsetY = Math.clamp(offsetY, -10_000, 10_000);
		// A null coords becomes XYZ here, not EACH, which is the field's initial value.
		if (coords == null) coords = Coords.XYZ; if (icon == null) icon = Icon.AUTO; if (motion == null) motion = Motion.FLIP; if (anchor == null) anchor = Anchor.HOTBAR; if (easing == null) easing = Easing.SMOOTH; if (motionAxis == null) motionAxis = MotionAxis.SIDE; if (axisLayout == null) axisLayout = AxisLayout.INLINE; if (separators == null) separators = Separators.COORDS;
		// Drops nulls and keeps only the first copy of each part, so [COORDS, null, TIME, COORDS]
		// becomes [COORDS, TIME]. It is copied into an ArrayList because the next block calls
		// remove and add on it.
		if (order == null) order = new ArrayList<>(); else order = new ArrayList<>(order.stream().filter(Objects::nonNull).distinct().toList());
		// Converts the legacy realClock flag once. TIME is replaced by REAL_TIME at the same
		// index, so [COORDS, TIME, WORLD] becomes [COORDS, REAL_TIME, WORLD]. If REAL_TIME is
		// already present, TIME is simply removed. The twelve-hour, bracket and icon settings are
		// copied across, and resetting the flag stops a second normalize from repeating this.
		if (realClock) {
			int clock = order.indexOf(Part.TIME);
			if (clock >= 0) { order.remove(clock); if (!order.contains(Part.REAL_TIME)) order.add(clock, Part.REAL_TIME); }
			realTwelveHour = twelveHour; realBrackets = brackets; realClockIcon = clockIcon; realClock = false;
		}
		if (axisOffsets == null) axisOffsets = new LinkedHashMap<>();
		// Ensures X, Y and Z each hold a two-element offset. Missing or wrong-length arrays are
		// replaced with {0, 0}, and other keys are left as they are.
		for (String axis : List.of("X", "Y", "Z")) {
			int[] value = axisOffsets.get(axis);
			if (value == null || value.length != 2) axisOffsets.put(axis, new int[]{0, 0});
		}
		if (iconOverrides == null) iconOverrides = new LinkedHashMap<>();
		if (axisSeparator == null) axisSeparator = " ";
		if (separator == null) separator = "|";
		if (fixedPlace == null) fixedPlace = "";
		if (coordinateIcon == null) coordinateIcon = Icon.NONE;
		if (compassStyle == null) compassStyle = CompassStyle.MINECRAFT;
		if (clockStyle == null) clockStyle = ClockStyle.MINECRAFT;
		// MINECRAFT is not kept for the real clock, so it is mapped to ROUND just like null.
		if (realClockStyle == null || realClockStyle == ClockStyle.MINECRAFT) realClockStyle = ClockStyle.ROUND;
		if (pointerTarget == null) pointerTarget = PointerTarget.NORTH;
		if (directionText == null) directionText = DirectionText.CARDINAL;
		if (modules == null) modules = new LinkedHashMap<>();
		if (colorRules == null) colorRules = new LinkedHashMap<>();
		// Drops color rules with a null key, a key longer than 80 characters or a null rule.
		colorRules.entrySet().removeIf(entry -> entry.getKey() == null || entry.getKey().length() > 80 || entry.getValue() == null);
		modules.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
		// Runs after null keys are removed, and creates then clamps a style for every Part, so
		// style() never hands out an unnormalized default afterwards.
		for (Part part : Part.values()) style(part).normalize();
		// A null dayLabel becomes "DIA", in capitals, unlike the field's initial "Dia".
		if (coordinateLabel == null) coordinateLabel = "XYZ"; if (dayLabel == null) dayLabel = "DIA";
		// Line breaks become spaces so each label stays on one line.
		coordinateLabel = coordinateLabel.replace('\n', ' ').replace('\r', ' ');
		dayLabel = dayLabel.replace('\n', ' ').replace('\r', ' ');
	}

	/**
	 * Non-finite input returns min, not max, so both clamp(NaN, 0.4, 3.0) and clamp(+Infinity,
	 * 0.4, 3.0) give 0.4.
	 */
	static double clamp(double value, double min, double max) {
		return Double.isFinite(value) ? Math.clamp(value, min, max) : min;
	}

	/**
	 * These names get a fixed part order from applyLayout, and preset() checks this list before
	 * its own switch.
	 */
	public static List<String> presets() {
		return List.of("Original", "Compacto", "Explorador", "Instrumentos", "Dois horários", "Minimalista");
	}

	/**
	 * Changes only preset and order and leaves every other field as it is. Unknown names get the
	 * default order COORDS, DAY, WORLD, TIME. name must not be null, because switching on a null
	 * String throws NullPointerException.
	 */
	public void applyLayout(String name) {
		preset = name;
		order = new ArrayList<>(switch (name) {
			case "Compacto" -> List.of(Part.WORLD, Part.COORDS, Part.TIME);
			case "Explorador" -> List.of(Part.COORDS, Part.WORLD, Part.PLACE, Part.DIRECTION, Part.TIME);
			case "Instrumentos" -> List.of(Part.COORDS, Part.DIRECTION, Part.DAY, Part.WEATHER, Part.TIME);
			case "Dois horários" -> List.of(Part.COORDS, Part.WORLD, Part.TIME, Part.REAL_TIME);
			case "Minimalista" -> List.of(Part.COORDS);
			default -> List.of(Part.COORDS, Part.DAY, Part.WORLD, Part.TIME);
		});
	}
	/**
	 * A null argument is ignored, so the current format is kept.
	 */
	public void setCoordinateFormat(Coords value) { if (value != null) coords = value; }

	/**
	 * Starts from a fresh default config. If a name appears in presets(), it takes the layout path
	 * and returns early. Other known names change selected fields, and an unknown name yields
	 * plain defaults with preset set to that name.
	 */
	public static HudConfig preset(String name) {
		HudConfig c = new HudConfig();
		c.preset = name;
		if (presets().contains(name)) { c.applyLayout(name); c.normalize(); return c; }
		switch (name) {
			case "Só números" -> { c.coords = Coords.NUMBERS; c.order = new ArrayList<>(List.of(Part.WORLD, Part.COORDS)); }
			case "Localização" -> { c.coordinateIcon = Icon.PIN; c.coords = Coords.NUMBERS; c.dayIcon = true; c.dayLabel = ""; c.order = new ArrayList<>(List.of(Part.COORDS, Part.DAY, Part.PLACE)); }
			case "Relógio" -> { c.clockIcon = true; c.order = new ArrayList<>(List.of(Part.COORDS, Part.WORLD, Part.WEATHER, Part.TIME)); }
			case "Bússola" -> { c.compassIcon = true; c.order = new ArrayList<>(List.of(Part.COORDS, Part.WORLD, Part.DIRECTION, Part.TIME)); }
			case "Só ponteiro" -> { c.compassIcon = true; c.compassStyle = CompassStyle.NEEDLE; c.directionText = DirectionText.NONE; c.coords = Coords.NUMBERS; c.order = new ArrayList<>(List.of(Part.COORDS, Part.DIRECTION, Part.WORLD)); }
			case "Instrumentos vanilla" -> { c.compassIcon = true; c.clockIcon = true; c.order = new ArrayList<>(List.of(Part.COORDS, Part.DIRECTION, Part.TIME, Part.WORLD)); }
			case "Explorador" -> { c.clockIcon = true; c.compassIcon = true; c.order = new ArrayList<>(List.of(Part.COORDS, Part.WORLD, Part.PLACE, Part.DIRECTION, Part.DAY, Part.WEATHER, Part.TIME)); }
			case "Eixos coloridos" -> { c.coords = Coords.EACH; c.coloredAxes = true; }
			case "Azul total" -> { c.textColor = BLUE; c.coords = Coords.NUMBERS; c.coordinateIcon = Icon.PIN_OUTLINE; c.dayIcon = true; c.dayLabel = "Dia:"; c.clockIcon = true; c.clockStyle = ClockStyle.ROUND; }
			// Detaches the TIME part from the row and pins it 8 pixels in from the top-right
			// corner.
			case "Relógio à direita" -> { c.clockIcon = true; c.brackets = false; c.style(Part.TIME).free = true; c.style(Part.TIME).anchor = Anchor.TOP_RIGHT; c.style(Part.TIME).x = -8; c.style(Part.TIME).y = 8; }
			// Appends REAL_TIME to the default order, then detaches it and pins it in the
			// top-right corner.
			case "Dois relógios" -> { c.clockIcon = true; c.order.add(Part.REAL_TIME); c.style(Part.REAL_TIME).free = true; c.style(Part.REAL_TIME).anchor = Anchor.TOP_RIGHT; c.style(Part.REAL_TIME).x = -8; c.style(Part.REAL_TIME).y = 8; }
			case "Vertical" -> { c.coords = Coords.EACH; c.coloredAxes = true; c.axisLayout = AxisLayout.VERTICAL; c.anchor = Anchor.TOP_LEFT; c.offsetX = 8; c.offsetY = 8; c.order = new ArrayList<>(List.of(Part.WORLD, Part.COORDS, Part.PLACE)); }
			case "Minimalista" -> { c.icon = Icon.NONE; c.coords = Coords.NUMBERS; c.order = new ArrayList<>(List.of(Part.COORDS)); }
			default -> {}
		}
		c.normalize();
		return c;
	}

	/**
	 * Only exact matches of the two older default colors are replaced, so colors a user chose are
	 * kept.
	 */
	public void migrateLegacyPalette() {
		if (accentColor == 0xFFFFB52B) accentColor = BLUE;
		if (separatorColor == 0xFFBDA56E) separatorColor = BLUE;
		if ("Referência".equals(preset)) preset = "Original";
	}

	/**
	 * Maps retired preset names to the current layouts in presets(). A null preset is switched on
	 * as "" and reaches default, which returns the null preset unchanged.
	 */
	public void migratePresetName() {
		preset = switch (preset == null ? "" : preset) {
			case "Referência", "Original azul", "Azul total", "Eixos coloridos" -> "Original";
			case "Só números", "Localização" -> "Compacto";
			case "Relógio", "Bússola", "Só ponteiro", "Instrumentos vanilla" -> "Instrumentos";
			case "Dois relógios" -> "Dois horários";
			default -> preset;
		};
	}
}
