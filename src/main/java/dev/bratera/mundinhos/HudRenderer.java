/*
 * Builds and draws a configurable HUD from a config and a game snapshot. For each part in
 * `config.order` it first builds a `Piece`: a measured size in unscaled units plus a deferred
 * `Paint` callback. Measuring everything before drawing lets the code compute one fit scale for
 * the row or column. The flow modules are then painted under pose transforms, with an optional
 * background and separators, and each free module is anchored and scaled on its own. The returned
 * `Layout` records screen rectangles for hit testing. The only state kept between calls is a weak
 * per-config cache of per-character coloured coordinate lines.
 */
package dev.bratera.mundinhos;

import static dev.bratera.mundinhos.core.HudColors.resolve;
import static dev.bratera.mundinhos.core.HudMath.alpha;

import dev.bratera.mundinhos.core.HudColors;
import dev.bratera.mundinhos.core.HudConfig;
import dev.bratera.mundinhos.core.HudMath;
import dev.bratera.mundinhos.core.MoonMotion;
import dev.bratera.mundinhos.core.NightAppearance;
import dev.bratera.mundinhos.core.PlaceTransition;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class HudRenderer {
    public record Rect(double x, double y, double width, double height) {
        /**
         * Every edge is inclusive, so a zero-width rect still matches points on its line.
         */
        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }

    /**
     * `all` bounds only the flow modules, because free modules are placed outside it. `axes` holds
     * screen rects per axis name, `scale` is the fit scale, and the two module maps are keyed by
     * part.
     */
    public record Layout(Rect all, Map<String, Rect> axes, double scale,
                         Map<HudConfig.Part, Rect> modules, Map<HudConfig.Part, Double> moduleScales) {
    }

    /**
     * Draws with its top-left at (x, y) in the piece's own unscaled units; the caller applies
     * scaling through the pose.
     */
    private interface Paint {
        void draw(int x, int y);
    }

    /**
     * Width and height are unscaled; `style.scale` and the fit scale are applied later, during
     * layout.
     */
    private record Piece(int width, int height, Paint paint) {
    }

    private record Module(HudConfig.Part part, Piece piece, HudConfig.ModuleStyle style) {
    }

    /**
     * `frame` stays 0 when no colour rule is animated, so the key stays equal across frames and
     * the cached line is reused.
     */
    private record LineKey(String text, String axis, HudConfig.Coords format, int baseColor, int labelColor, long frame) {
    }

    /**
     * `rules` is a copy compared against the live rules to detect edits. `lines` keeps one built
     * line per channel (`prefix` or an axis name).
     */
    private static final class ColorCache {
        Map<String, HudColors.Rule> rules = Map.of();
        boolean animated;
        final Map<String, Map.Entry<LineKey, Component>> lines = new HashMap<>();
    }

    /**
     * Weak keys let an entry go away once its config is no longer referenced elsewhere; lookups
     * use the config's own `equals`/`hashCode`.
     */
    private final Map<HudConfig, ColorCache> coordinateCaches = new WeakHashMap<>();

    /**
     * Bounds the HUD to the GUI size minus 8 on each axis; null centres mean the configured anchor
     * positions it.
     */
    public Layout render(GuiGraphicsExtractor graphics, HudConfig config, HudSnapshot snapshot,
                         PlaceTransition transition, long nowMillis, Integer centerX, Integer centerY, int edge) {
        return renderBounded(graphics, config, snapshot, transition, nowMillis,
                centerX, centerY, edge, graphics.guiWidth() - 8, graphics.guiHeight() - 8);
    }

    /**
     * Always passes centres, so free-styled modules join the normal flow here. Bounds are clamped
     * to at least 1 so the fit scale cannot collapse to 0.
     */
    public Layout preview(GuiGraphicsExtractor graphics, HudConfig config, HudSnapshot snapshot,
                          PlaceTransition transition, long nowMillis, int centerX, int centerY, int maxWidth, int maxHeight) {
        return renderBounded(graphics, config, snapshot, transition, nowMillis,
                centerX, centerY, 0, Math.max(1, maxWidth), Math.max(1, maxHeight));
    }

    private Layout renderBounded(GuiGraphicsExtractor graphics, HudConfig config, HudSnapshot snapshot,
                                 PlaceTransition transition, long nowMillis, Integer centerX, Integer centerY,
                                 int edge, int maxWidth, int maxHeight) {
        List<Module> parts = new ArrayList<>();
        List<Module> free = new ArrayList<>();
        LinkedHashMap<String, Rect> layoutAxes = new LinkedHashMap<>();
        LinkedHashMap<String, Rect> axes = new LinkedHashMap<>();
        LinkedHashMap<HudConfig.Part, Rect> moduleRects = new LinkedHashMap<>();
        LinkedHashMap<HudConfig.Part, Double> moduleScales = new LinkedHashMap<>();
        // The clock is read only when `REAL_TIME` is in the order; that is also the only case that
        // uses `now`, so the null never reaches `realTime`.
        LocalTime now = config.order.contains(HudConfig.Part.REAL_TIME) ? LocalTime.now() : null;
        int globalText = resolve(config, "text", config.textColor, nowMillis, 0);
        int globalAccent = resolve(config, "accent", config.accentColor, nowMillis, 2);
        // Keeps the configured alpha and takes only the RGB from the resolved colour; for example,
        // config `0x80112233` resolved to `0xff445566` gives `0x80445566`.
        int background = config.backgroundColor & 0xff000000
                | resolve(config, "background", config.backgroundColor, nowMillis, 0) & 0xffffff;

        for (HudConfig.Part part : config.order) {
            HudConfig.ModuleStyle style = config.style(part);
            // Text scale combines the global and per-module factors. Height is the scaled 9-unit
            // font line rounded up, or the icon size if larger; for example, scale 1.5 gives
            // ceil(13.5) = 14, and with a 16-unit icon the height is 16.
            double scale = config.textScale * style.textScale;
            int iconSize = Math.max(1, (int) Math.round(config.iconSize * style.iconScale));
            int height = Math.max((int) Math.ceil(9.0 * scale), iconSize);
            int color = alpha(resolve(config, HudColors.textKey(part),
                    style.color == null ? globalText : style.color, nowMillis, part.ordinal()), config.opacity);
            int iconTint = alpha(resolve(config, HudColors.iconKey(part),
                    style.iconColor == null ? globalAccent : style.iconColor, nowMillis, part.ordinal()), config.opacity);
            Piece piece = switch (part) {
                case WEATHER -> new Piece(iconSize, height, (x, y) -> {
                    // `floorMod` keeps negative times in range: time 30000 maps to 6000 and shows
                    // the sun, while -1000 maps to 23000 and shows the moon.
                    if (Math.floorMod(snapshot.time(), 24000) < 12000) {
                        HudIcons.draw(graphics, "SUN", x, y + (height - iconSize) / 2,
                                iconSize, iconTint, snapshot.yaw(), snapshot.time());
                    } else {
                        HudIcons.moon(graphics, x, y + (height - iconSize) / 2,
                                iconSize, iconTint, snapshot.time(), config.moonStyle, config.moonAnimation,
                                MoonMotion.progress(snapshot.moonStartedAt(), nowMillis, config.moonDurationMs));
                    }
                });
                case TIME, REAL_TIME -> {
                    boolean real = part == HudConfig.Part.REAL_TIME;
                    HudConfig.ClockStyle clockStyle = real ? config.realClockStyle : config.clockStyle;
                    String value = real ? HudMath.realTime(now, config.realTwelveHour)
                            : HudMath.gameTime(snapshot.time(), config.twelveHour);
                    if (real ? config.realBrackets : config.brackets) value = "[ " + value + " ]";
                    boolean showText = real ? config.showRealTimeText : config.showTimeText;
                    // Hidden text becomes an empty string, so the text piece has zero width and
                    // `glyph` drops its gap. With no per-module colour and no text rule for this
                    // part, the text takes the icon tint.
                    Piece text = text(graphics, showText || clockStyle == HudConfig.ClockStyle.DIGITAL ? value : "",
                            style.color == null && !config.colorRules.containsKey(HudColors.textKey(part)) ? iconTint : color,
                            config.shadow, height, scale);
                    long iconTime = real ? HudMath.realClockTicks(now) : snapshot.time();
                    // The digital style never gets an icon; it shows text only.
                    Paint icon = (real ? config.realClockIcon : config.clockIcon)
                            && clockStyle != HudConfig.ClockStyle.DIGITAL
                            ? (x, y) -> HudIcons.clock(graphics, clockStyle, x, y, iconSize,
                            iconTint, iconTime, config.useIconTint(part, false)) : null;
                    yield glyph(graphics, text, icon, iconSize, height);
                }
                case DIRECTION -> {
                    Piece text = text(graphics, HudText.direction(snapshot.yaw(), config.directionText), color, config.shadow, height, scale);
                    yield glyph(graphics, text, config.compassIcon ? (x, y) -> HudIcons.compass(graphics, config.compassStyle,
                            config.pointerTarget, x, y, iconSize, iconTint,
                            snapshot.yaw(), config.useIconTint(part, false)) : null, iconSize, height);
                }
                case DAY -> {
                    // The day number is the count of whole 24000-tick days plus one: time 0 to
                    // 23999 is day 1, and 24000 is day 2.
                    String value = (config.dayLabel.isEmpty() ? "" : HudText.dayLabel(config.dayLabel) + " ")
                            + (Math.floorDiv(snapshot.time(), 24000) + 1);
                    Piece text = text(graphics, value, color, config.shadow, height, scale);
                    yield glyph(graphics, text, config.dayIcon ? (x, y) -> HudIcons.draw(graphics, "CALENDAR",
                            x, y, iconSize, iconTint, snapshot.yaw(), snapshot.time()) : null, iconSize, height);
                }
                case COORDS -> {
                    // Passes `layoutAxes`, which the paint callback fills with axis rects relative
                    // to the piece; `draw` converts them to screen space afterwards.
                    Piece text = coordinates(graphics, config, snapshot, layoutAxes, height, scale, color, iconTint, nowMillis);
                    Paint icon = config.coordinateIcon == HudConfig.Icon.NONE ? null
                            : (x, y) -> HudIcons.draw(graphics, config.coordinateIcon.name(), x, y, iconSize,
                            iconTint, snapshot.yaw(), snapshot.time());
                    yield glyph(graphics, text, icon, iconSize, height);
                }
                case PLACE -> text(graphics, PlaceCatalog.get(snapshot.place()).name(), color, config.shadow, height, scale);
                // With icon `NONE` this yields null, and the check below skips the part.
                case WORLD -> config.icon == HudConfig.Icon.NONE ? null : new Piece(iconSize, height, (x, y) ->
                        world(graphics, config, snapshot, transition, nowMillis, x,
                                y + (height - iconSize) / 2, iconSize, iconTint));
            };
            // Zero-width pieces, such as a clock with no text and no icon, take no space and get
            // no rect.
            if (piece == null || piece.width() <= 0) continue;
            Module module = new Module(part, piece, style);
            // Free modules leave the flow only when no centre is given; with a centre they are
            // laid out like the rest.
            if (style.free && centerX == null) free.add(module);
            else parts.add(module);
        }

        boolean vertical = config.axisLayout == HudConfig.AxisLayout.VERTICAL;
        double pieceGap = config.gap;
        // Separator width uses only the global text scale, not any per-module scale, both here and
        // when drawing.
        double separatorWidth = config.separator.isEmpty() ? 0
                : Minecraft.getInstance().font.width(config.separator) * config.textScale;
        double naturalWidth = 0;
        double naturalHeight = 0;
        // Horizontal size sums the widths plus a gap, and a separator where it applies, after
        // every part but the last; height is the tallest part. For example, widths 40 and 30 with
        // gap 4 and separator 6 give 80. A vertical layout swaps the roles.
        for (int i = 0; i < parts.size(); i++) {
            Module part = parts.get(i);
            double width = part.piece.width() * part.style.scale;
            double height = part.piece.height() * part.style.scale;
            naturalWidth = vertical ? Math.max(naturalWidth, width) : naturalWidth + width;
            naturalHeight = vertical ? naturalHeight + height : Math.max(naturalHeight, height);
            if (i < parts.size() - 1) {
                if (vertical) naturalHeight += pieceGap;
                else naturalWidth += pieceGap + (separate(config, part.part) ? separatorWidth : 0);
            }
        }
        // Finds the largest scale that fits both bounds; `max(1, …)` avoids dividing by zero when
        // there are no parts. For example, natural 200x20 in 100x50 gives min(0.5, 2.5) = 0.5, and
        // `fitScale` never exceeds `config.scale`.
        double available = Math.min(maxWidth / Math.max(1, naturalWidth), maxHeight / Math.max(1, naturalHeight));
        double fitScale = Math.min(config.scale, available);
        double width = naturalWidth * fitScale;
        double height = naturalHeight * fitScale;
        HudMath.Position origin = HudMath.anchor(config.anchor, width, height, graphics.guiWidth(),
                graphics.guiHeight(), config.offsetX, config.offsetY, edge);
        // A given centre replaces the anchored position by centring the scaled box on it.
        double x = centerX == null ? origin.x() : centerX - width / 2.0;
        double y = centerY == null ? origin.y() : centerY - height / 2.0;
        Rect all = new Rect(x, y, width, height);
        // The background pads the box by 3 units horizontally and 2 vertically, and is skipped
        // when every module is free.
        if (config.background && !parts.isEmpty()) {
            graphics.fill((int) x - 3, (int) y - 2, (int) Math.ceil(x + width) + 3,
                    (int) Math.ceil(y + height) + 2, alpha(background, config.opacity));
        }

        // `cursor` runs in natural units and is multiplied by `fitScale` where it is used,
        // matching the sizes summed above.
        double cursor = 0;
        for (int i = 0; i < parts.size(); i++) {
            Module part = parts.get(i);
            double partScale = fitScale * part.style.scale;
            double partWidth = part.piece.width() * partScale;
            double partHeight = part.piece.height() * partScale;
            double px = x + (vertical ? 0 : cursor * fitScale);
            // In a row each part is centred vertically within the row height; in a column each
            // part is left-aligned.
            double py = y + (vertical ? cursor * fitScale : (height - partHeight) / 2.0);
            draw(graphics, part, px, py, partScale, layoutAxes, axes, moduleRects, moduleScales);
            cursor += vertical ? part.piece.height() * part.style.scale + pieceGap
                    : part.piece.width() * part.style.scale + pieceGap;
            // By now `cursor` has passed this part and its gap, so `cursor - pieceGap / 2` puts
            // the separator's left edge mid-gap. Advancing by `separatorWidth` afterwards matches
            // the natural width computed earlier.
            if (!vertical && i < parts.size() - 1 && separate(config, part.part) && separatorWidth > 0) {
                int divider = alpha(resolve(config, "separator", config.separatorColor, nowMillis, 0), config.opacity);
                // Centres a 9-unit font line at the global text scale within the row height.
                double dy = y + (height - 9.0 * config.textScale * fitScale) / 2.0;
                scaledText(graphics, config.separator, x + (cursor - pieceGap / 2.0) * fitScale, dy,
                        divider, config.shadow, config.textScale * fitScale);
                cursor += separatorWidth;
            }
        }
        for (Module part : free) {
            // A free part scales by the global and style factors, capped so it fits the GUI minus
            // 8; for example, width 200 on a 328-wide GUI caps the scale at 1.6.
            double partScale = Math.min(config.scale * part.style.scale, Math.min((graphics.guiWidth() - 8.0)
                    / part.piece.width(), (graphics.guiHeight() - 8.0) / part.piece.height()));
            // Each free part uses its own anchor and x/y offsets, with edge 0.
            HudMath.Position freeOrigin = HudMath.anchor(part.style.anchor, part.piece.width() * partScale,
                    part.piece.height() * partScale, graphics.guiWidth(), graphics.guiHeight(),
                    part.style.x, part.style.y, 0);
            if (config.background) {
                graphics.fill((int) freeOrigin.x() - 3, (int) freeOrigin.y() - 2,
                        (int) Math.ceil(freeOrigin.x() + part.piece.width() * partScale) + 3,
                        (int) Math.ceil(freeOrigin.y() + part.piece.height() * partScale) + 2,
                        alpha(background, config.opacity));
            }
            draw(graphics, part, freeOrigin.x(), freeOrigin.y(), partScale, layoutAxes, axes, moduleRects, moduleScales);
        }
        return new Layout(all, axes, fitScale, moduleRects, moduleScales);
    }

    private static void draw(GuiGraphicsExtractor graphics, Module part, double px, double py, double scale,
                             Map<String, Rect> layoutAxes, Map<String, Rect> axes,
                             Map<HudConfig.Part, Rect> moduleRects, Map<HudConfig.Part, Double> moduleScales) {
        // Paint runs at 0,0 under translate and scale, so pieces draw in their own units; push and
        // pop keep the transform from leaking.
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) px, (float) py);
        graphics.pose().scale((float) scale, (float) scale);
        part.piece.paint().draw(0, 0);
        graphics.pose().popMatrix();
        moduleRects.put(part.part, new Rect(px, py, part.piece.width() * scale, part.piece.height() * scale));
        moduleScales.put(part.part, scale);
        // This must follow the paint call, because painting the coordinates piece is what fills
        // `layoutAxes` with the rects converted here.
        if (part.part == HudConfig.Part.COORDS) {
            layoutAxes.forEach((name, rect) -> axes.put(name, new Rect(px + rect.x() * scale, py + rect.y() * scale,
                    rect.width() * scale, rect.height() * scale)));
        }
    }

    /**
     * Measures each string by font width times scale, rounded up. A vertical layout is as wide as
     * its widest line and has one row per axis plus a prefix row. A horizontal layout sums the
     * prefix, the axis texts and a separator between each pair of axes, using the given height.
     */
    private Piece coordinates(GuiGraphicsExtractor graphics, HudConfig config, HudSnapshot snapshot,
                              Map<String, Rect> axes, int height, double textScale,
                              int baseColor, int labelColor, long nowMillis) {
        var font = Minecraft.getInstance().font;
        var axisValues = HudMath.axes(config, snapshot.x(), snapshot.y(), snapshot.z());
        boolean vertical = config.axisLayout == HudConfig.AxisLayout.VERTICAL;
        String prefix = HudMath.prefix(config);
        int prefixWidth = (int) Math.ceil(font.width(prefix) * textScale);
        int separatorWidth = (int) Math.ceil(font.width(config.axisSeparator) * textScale);
        // Rows are 12 units apart: the 9-unit font line plus spacing.
        int rowHeight = (int) Math.ceil(12.0 * textScale);
        int width = vertical ? Math.max(prefixWidth, axisValues.stream().mapToInt(axis ->
                (int) Math.ceil(font.width(axis.text()) * textScale)).max().orElse(0))
                : prefixWidth + axisValues.stream().mapToInt(axis -> (int) Math.ceil(font.width(axis.text()) * textScale)).sum()
                + separatorWidth * Math.max(0, axisValues.size() - 1);
        int totalHeight = vertical ? axisValues.size() * rowHeight + (prefix.isEmpty() ? 0 : rowHeight) : height;
        return new Piece(width, totalHeight, (x, y) -> {
            int cursor = vertical ? (prefix.isEmpty() ? 0 : rowHeight) : prefixWidth;
            // Each character carries its own RGB from `coordinateLine`, so the white argument
            // supplies only opacity.
            if (!prefix.isEmpty()) scaledText(graphics, coordinateLine(config, "prefix", prefix,
                    baseColor, labelColor, nowMillis), x, y + (vertical ? 0 : (height - 9.0 * textScale) / 2.0),
                    alpha(0xffffffff, config.opacity), config.shadow, textScale);
            for (var axis : axisValues) {
                double ax = x + (vertical ? 0 : cursor);
                double ay = y + (vertical ? cursor : (height - 9.0 * textScale) / 2.0);
                // Independent offsets are added in piece units, before scaling; a missing axis
                // defaults to no shift.
                if (config.axisLayout == HudConfig.AxisLayout.INDEPENDENT) {
                    int[] offset = config.axisOffsets.getOrDefault(axis.name(), new int[]{0, 0});
                    ax += offset[0];
                    ay += offset[1];
                }
                // With coloured axes, X and Y use their own colours and any other axis name falls
                // to the Z colour.
                int axisColor = config.coloredAxes ? resolve(config, "axis." + axis.name(), switch (axis.name()) {
                    case "X" -> config.xColor;
                    case "Y" -> config.yColor;
                    default -> config.zColor;
                }, nowMillis, 0) : baseColor;
                // The second colour is the axis colour when axes are coloured, otherwise the label
                // colour if labels are coloured, otherwise the base colour.
                int number = config.coloredAxes ? axisColor : config.axisLabelsColored ? labelColor : baseColor;
                scaledText(graphics, coordinateLine(config, axis.name(), axis.text(), axisColor, number, nowMillis), ax, ay,
                        alpha(0xffffffff, config.opacity), config.shadow, textScale);
                // Records the text rect in piece units; `draw` later scales it into screen space
                // for hit testing.
                axes.put(axis.name(), new Rect(ax, ay, font.width(axis.text()) * textScale, 9.0 * textScale));
                // In a horizontal layout the separator follows each axis except the last.
                if (!vertical && axisValues.indexOf(axis) < axisValues.size() - 1 && !config.axisSeparator.isEmpty()) {
                    scaledText(graphics, config.axisSeparator, ax + font.width(axis.text()) * textScale, ay,
                            baseColor, config.shadow, textScale);
                }
                cursor += vertical ? rowHeight : (int) Math.ceil(font.width(axis.text()) * textScale) + separatorWidth;
            }
        });
    }

    // Built lines are cached per config and channel; animated color rules refresh them every 33 ms.
    private Component coordinateLine(HudConfig config, String channel, String text, int letters,
                                     int numbers, long nowMillis) {
        // Any change to the colour rules clears every cached line for this config and re-checks
        // whether the rules animate.
        ColorCache cache = coordinateCaches.computeIfAbsent(config, ignored -> new ColorCache());
        if (!cache.rules.equals(config.colorRules)) {
            cache.rules = Map.copyOf(config.colorRules);
            cache.animated = HudColors.animated(config);
            cache.lines.clear();
        }
        // Text, channel, coordinate format, both colours and the frame all form the key, so a
        // change in any of them rebuilds the line.
        LineKey key = new LineKey(text, channel, config.coords, letters, numbers, cache.animated ? Math.floorDiv(nowMillis, 33) : 0);
        var cached = cache.lines.get(channel);
        if (cached != null && cached.getKey().equals(key)) return cached.getValue();
        MutableComponent line = Component.empty();
        boolean prefix = channel.equals("prefix");
        // `digit` counts digits only. A minus sign is passed index -1 and does not advance the
        // count, so in "-12" the `-` gets -1, `1` gets 0 and `2` gets 1.
        int digit = 0;
        for (int i = 0; i < text.length(); i++) {
            char symbol = text.charAt(i);
            int color;
            // For an XYZ or XZ label, each X, Y or Z letter in the prefix takes that letter's
            // label colour; every other prefix character is resolved by its position `i`.
            if (prefix) {
                color = (config.coordinateLabel.equals("XYZ") || config.coordinateLabel.equals("XZ"))
                        && "XYZ".indexOf(symbol) >= 0
                        ? HudColors.label(config, String.valueOf(symbol), numbers, nowMillis)
                        : resolve(config, "coord.prefix", numbers, nowMillis, i);
            } else if (symbol == channel.charAt(0)) {
                color = HudColors.label(config, channel, numbers, nowMillis);
            } else if (symbol == '-' || Character.isDigit(symbol)) {
                color = HudColors.digit(config, channel, symbol, symbol == '-' ? -1 : digit,
                        letters, nowMillis);
                if (symbol != '-') digit++;
            } else {
                color = letters;
            }
            // Only RGB is kept; opacity comes from the colour passed at draw time.
            line.append(Component.literal(String.valueOf(symbol)).withColor(color & 0xffffff));
        }
        cache.lines.put(channel, Map.entry(key, line));
        return line;
    }

    /**
     * `ALL` separates after every part, and `COORDS` separates only after the coordinates module.
     */
    private static boolean separate(HudConfig config, HudConfig.Part part) {
        return config.separators == HudConfig.Separators.ALL
                || (config.separators == HudConfig.Separators.COORDS && part == HudConfig.Part.COORDS);
    }

    private static Piece text(GuiGraphicsExtractor graphics, String text, int color, boolean shadow,
                              int height, double scale) {
        // The paint callback centres the scaled 9-unit font line within the piece height.
        return new Piece((int) Math.ceil(Minecraft.getInstance().font.width(text) * scale), height,
                (x, y) -> scaledText(graphics, text, x, y + (height - 9.0 * scale) / 2.0, color, shadow, scale));
    }

    private static void scaledText(GuiGraphicsExtractor graphics, String text, double x, double y,
                                   int color, boolean shadow, double scale) {
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) x, (float) y);
        graphics.pose().scale((float) scale, (float) scale);
        graphics.text(Minecraft.getInstance().font, text, 0, 0, color, shadow);
        graphics.pose().popMatrix();
    }

    private static void scaledText(GuiGraphicsExtractor graphics, Component text, double x, double y,
                                   int color, boolean shadow, double scale) {
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) x, (float) y);
        graphics.pose().scale((float) scale, (float) scale);
        graphics.text(Minecraft.getInstance().font, text, 0, 0, color, shadow);
        graphics.pose().popMatrix();
    }

    private static Piece glyph(GuiGraphicsExtractor graphics, Piece body, Paint icon, int size, int height) {
        // A null icon returns the body unchanged. The 3-unit gap is added only when the body has
        // width, so an icon-only glyph is just the icon.
        if (icon == null) return body;
        int gap = body.width() > 0 ? 3 : 0;
        return new Piece(size + gap + body.width(), Math.max(body.height(), height), (x, y) -> {
            // Only the icon is centred here; the body receives `y` unchanged because text pieces
            // centre themselves.
            icon.draw(x, y + (height - size) / 2);
            body.paint().draw(x + size + gap, y);
        });
    }

    private void world(GuiGraphicsExtractor graphics, HudConfig config, HudSnapshot snapshot,
                       PlaceTransition transition, long nowMillis, int x, int y, int size, int tint) {
        // With no transition, progress is 1.0, the finished state.
        double progress = transition == null ? 1.0 : transition.progress(nowMillis, config.durationMs);
        HudMath.Effect effect = HudMath.effect(progress, config.motion, config.hop, config.easing, config.motionAxis);
        graphics.pose().pushMatrix();
        // Translates to the icon centre, then rotates and scales, then translates back, so
        // rotation and scaling pivot on the centre. `lift` moves the icon up.
        graphics.pose().translate(x + size / 2.0f, (float) (y + size / 2.0f - effect.lift() + effect.offsetY()));
        graphics.pose().rotate((float) effect.rotation());
        graphics.pose().scale((float) (effect.width() * effect.scale()), (float) (effect.height() * effect.scale()));
        graphics.pose().translate(-size / 2.0f, -size / 2.0f);
        // During an unfinished crossfade between two different places, both are painted with
        // complementary alpha.
        if (config.motion == HudConfig.Motion.CROSSFADE && config.icon == HudConfig.Icon.AUTO
                && transition != null && !Objects.equals(transition.previous(), transition.current())
                && progress < 1.0) {
            paintWorld(graphics, config, snapshot, size, tint, transition.previous(), 1.0 - effect.alpha(), nowMillis);
            paintWorld(graphics, config, snapshot, size, tint, transition.current(), effect.alpha(), nowMillis);
        } else {
            // `GLOBE` always shows the fixed overworld place; otherwise `effect.next()` picks the
            // current or the previous place.
            String place = config.icon == HudConfig.Icon.GLOBE ? "default.overworld"
                    : transition == null ? snapshot.place()
                    : effect.next() ? transition.current() : transition.previous();
            paintWorld(graphics, config, snapshot, size, tint, place,
                    config.motion == HudConfig.Motion.CROSSFADE ? 1.0 : effect.alpha(), nowMillis);
        }
        graphics.pose().popMatrix();
    }

    private void paintWorld(GuiGraphicsExtractor graphics, HudConfig config, HudSnapshot snapshot, int size,
                            int tint, String place, double amount, long nowMillis) {
        if (config.icon == HudConfig.Icon.AUTO || config.icon == HudConfig.Icon.GLOBE) {
            // Looks up the override, then falls back to the snapshot's place when the result is
            // not in the catalog.
            String texture = config.iconOverrides.getOrDefault(place, place);
            if (!PlaceCatalog.contains(texture)) texture = snapshot.place();
            // Uses the icon tint forced opaque when tinting is enabled, otherwise white; the night
            // amount applies only when the snapshot's place supports it.
            int color = NightAppearance.tint(config.useIconTint(HudConfig.Part.WORLD, true) ? tint | 0xff000000 : 0xffffffff,
                    NightAppearance.supports(snapshot.dimension(), snapshot.place()) ? NightAppearance.amount(config,
                            snapshot.time(), snapshot.dimension(), texture) : 0);
            graphics.pose().pushMatrix();
            // Textures are 32x32 and scaled to `size`. The first blit, offset 2 units down in
            // translucent black, draws a shadow beneath the texture.
            graphics.pose().scale(size / 32.0f, size / 32.0f);
            graphics.blit(RenderPipelines.GUI_TEXTURED, PlaceCatalog.texture(texture), 0, 2,
                    0f, 0f, 32, 32, 32, 32, alpha(0xcc000000, config.opacity * amount));
            graphics.blit(RenderPipelines.GUI_TEXTURED, PlaceCatalog.texture(texture), 0, 0,
                    0f, 0f, 32, 32, 32, 32, alpha(color, config.opacity * amount));
            // The night sky is drawn only if details and the night world are on, some opacity
            // remains, both places support it, strength is positive and the moon is visible.
            if (config.nightDetails && config.nightWorld && !(config.opacity * amount <= 0
                    || !NightAppearance.supports(snapshot.dimension(), snapshot.place())
                    || !NightAppearance.supports(snapshot.dimension(), texture)
                    || config.nightStrength <= 0
                    || NightAppearance.moonVisibility(snapshot.time()) <= 0)) {
                HudIcons.nightSky(graphics, 0, 0, 32, alpha(0xffffffff, config.opacity * amount * config.nightStrength),
                        snapshot.time(), config.moonStyle, config.moonAnimation,
                        MoonMotion.progress(snapshot.moonStartedAt(), nowMillis, config.moonDurationMs),
                        config.starTwinkle, nowMillis);
            }
            graphics.pose().popMatrix();
        } else if (config.icon == HudConfig.Icon.COMPASS) {
            // Compass and plain icons draw directly at `size` without the 32-unit scaling, faded
            // by `amount`.
            HudIcons.compass(graphics, config.compassStyle, config.pointerTarget, 0, 0,
                    size, alpha(tint, amount), snapshot.yaw(), config.useIconTint(HudConfig.Part.WORLD, false));
        } else {
            HudIcons.draw(graphics, config.icon.name(), 0, 0, size, alpha(tint, amount), snapshot.yaw(), snapshot.time());
        }
    }

}
