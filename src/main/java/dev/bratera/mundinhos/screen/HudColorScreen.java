/*
 * Lets the user pick a color from a fixed palette or a six-digit hex value. When opened in rule
 * mode, it can also switch to a rainbow rule with one of three periods, or clear the rule. Each
 * button that chooses a value reports it once through the choose callback and then returns to the
 * parent. The int-based constructor hides the mode row and wraps its IntConsumer so that only a
 * non-null rule's color is passed on; the rule-based constructor forwards Rule objects, including
 * null. Changing mode or period calls rebuildWidgets, so init lays out either the swatch grid and
 * hex field or the period buttons.
 */
package dev.bratera.mundinhos.screen;

import dev.bratera.mundinhos.HudText;
import dev.bratera.mundinhos.MundinhosClient;
import dev.bratera.mundinhos.core.HudColors;
import dev.bratera.mundinhos.core.HudConfig;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Color picker with a fixed palette, hex entry and optional rainbow rules. */
public final class HudColorScreen extends Screen {
    /**
     * Display names paired by index with COLORS; init indexes NAMES inside the COLORS loop, so
     * both arrays must stay the same length.
     */
    private final String[] NAMES = {
            HudText.tr("ui.mundinhos_hud.b0bf526b23af"), HudText.tr("ui.mundinhos_hud.3683a74222dd"), HudText.tr("ui.mundinhos_hud.1a31c2cb1e4b"),
            HudText.tr("ui.mundinhos_hud.c954e4de2019"), HudText.tr("ui.mundinhos_hud.40598e1cb1d2"), HudText.tr("ui.mundinhos_hud.aaf2d054d5f7"),
            HudText.tr("ui.mundinhos_hud.1875203bcdcc"), HudText.tr("ui.mundinhos_hud.2b2b4ad00333"), HudText.tr("ui.mundinhos_hud.6741b8b5e1c2"),
            HudText.tr("ui.mundinhos_hud.75f9577a1637"), HudText.tr("ui.mundinhos_hud.ca5c4c0474e2"), HudText.tr("ui.mundinhos_hud.57a73ede5f6f")};
    private static final int[] COLORS = {
            0xff61b8ff, 0xfff4f4f4, 0xffaab7c4, 0xff67e5df, 0xff84d6a0, 0xffbddb6e,
            0xffffd26e, 0xffffab67, 0xffff8585, 0xffffa1ce, 0xffc6adff, 0xffa78bfa};

    private final Screen parent;
    private final Consumer<HudColors.Rule> choose;
    /**
     * Starting color; swatches compare against it ignoring alpha to decide which one shows the
     * check mark.
     */
    private final int initial;
    /**
     * True only for the rule-based constructor; controls whether the three mode buttons are added.
     */
    private final boolean rules;
    /**
     * Current hex text, kept in sync by the field's responder and used to refill the field after a
     * rebuild.
     */
    private String hex;
    /**
     * Whether hex is exactly six hex digits; gates the apply button and the error text.
     */
    private boolean valid = true;
    private int left;
    private int top;
    private int pw;
    private int panelH;
    /**
     * Rainbow period in milliseconds; stays 6000 unless the incoming rule supplies one.
     */
    private int period = 6000;
    private HudColors.Mode mode = HudColors.Mode.SOLID;

    public HudColorScreen(Screen parent, String title, int initial, IntConsumer choose) {
        // The wrapper drops null rules, and rules is false here, so the clear button that would
        // send null is never added.
        this(parent, title, initial, null, rule -> { if (rule != null) choose.accept(rule.color()); }, false);
    }

    public HudColorScreen(Screen parent, String title, int currentColor,
                          HudColors.Rule currentRule, Consumer<HudColors.Rule> choose) {
        this(parent, title, currentColor, currentRule, choose, true);
    }

    private HudColorScreen(Screen parent, String title, int initial, HudColors.Rule rule,
                           Consumer<HudColors.Rule> choose, boolean rules) {
        super(Component.literal(title));
        this.parent = parent;
        this.choose = choose;
        this.rules = rules;
        this.initial = initial;
        // Alpha is stripped for the text field, so 0xff61b8ff becomes "61B8FF".
        hex = String.format(Locale.ROOT, "%06X", initial & 0xffffff);
        // An existing rule opens the screen in its mode and period; without one, SOLID and 6000 ms
        // are kept.
        if (rule != null) { mode = rule.mode(); period = rule.periodMs(); }
    }

    @Override
    protected void init() {
        clearWidgets();
        // Windows under 270 px tall get a 220 px panel and tighter swatch rows.
        boolean shortScreen = height < 270;
        panelH = shortScreen ? 220 : 248;
        pw = Math.min(410, width - 24);
        left = (width - pw) / 2;
        // Top is clamped to 6, so the panel never starts above the window edge when the window is
        // shorter than the panel.
        top = Math.max(6, (height - panelH) / 2);
        int modeW = (pw - 12) / 3;
        if (rules) {
            addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.387c18d7af7c"), left, top + 27, modeW, 20, () -> { mode = HudColors.Mode.SOLID; rebuildWidgets(); }, () -> mode == HudColors.Mode.SOLID, null));
            addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.cc487c632e16"), left + modeW + 6, top + 27, modeW, 20, () -> { mode = HudColors.Mode.RAINBOW; rebuildWidgets(); }, () -> mode == HudColors.Mode.RAINBOW, null));
            // Passes null to the callback, which CoordinateColorScreen treats as removing the
            // rule, then closes.
            addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.3b91e55cfc57"), left + 2 * (modeW + 6), top + 27, modeW, 20, () -> { choose.accept(null); onClose(); }, null, null).help(HudText.tr("ui.mundinhos_hud.1950689c58a7")));
        }

        if (mode == HudColors.Mode.SOLID) {
            // Four swatches per row with 6 px gaps; the twelve colors fill three rows.
            int swatchW = (pw - 18) / 4;
            int rowHeight = shortScreen ? 28 : 34;
            for (int i = 0; i < COLORS.length; ++i) {
                // Copy of the loop index for the lambdas, which need an effectively final
                // variable.
                int index = i;
                int x = left + i % 4 * (swatchW + 6);
                int y = top + 54 + i / 4 * rowHeight;
                // Picking a swatch reports a solid rule at once and closes, without using the hex
                // field.
                addRenderableWidget(new HudWidgets.Choice(NAMES[i], x, y, swatchW, rowHeight - 4, () -> { choose.accept(HudColors.Rule.solid(COLORS[index])); onClose(); }, () -> (initial & 0xffffff) == (COLORS[index] & 0xffffff), (g, px, py, w, h, selected) -> { g.fill(px + 5, py + 5, px + 17, py + 17, COLORS[index]); g.text(font, font.plainSubstrByWidth(NAMES[index], w - 27), px + 22, py + (h - 9) / 2, 0xffedf2f7, false); if (selected) g.text(font, "✓", px + w - 10, py + 2, HudConfig.BLUE, false); }).help(NAMES[i]));
            }
            // Must match the fieldY that extractRenderState computes for the field's label and
            // error text.
            int fieldY = top + (shortScreen ? 150 : 172);
            // Created before the field, whose responder toggles `apply`.
            HudWidgets.Choice apply = new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.ddf665fa1d37"), left + pw - 100, top + panelH - 28, 100, 22, () -> { if (valid) { choose.accept(HudColors.Rule.solid(0xff000000 | Integer.parseInt(hex, 16))); onClose(); } }, null, null).primary();
            EditBox field = new EditBox(font, left + pw - 100, fieldY, 100, 20, Component.literal(HudText.tr("ui.mundinhos_hud.95dc1ec20a4a")));
            // Six characters at most, so a valid value fits in 24 bits and parseInt cannot
            // overflow.
            field.setMaxLength(6);
            field.setResponder(value -> { hex = value; valid = value.matches("[0-9a-fA-F]{6}"); apply.active = valid; field.setTextColor(valid ? 0xffedf2f7 : 0xffff8585); });
            // Setting the value runs the responder, which revalidates the restored text and sets
            // apply's active state and the text color.
            field.setValue(hex);
            addRenderableWidget(field);
            addRenderableWidget(apply);
        } else {
            String[] periods = {HudText.tr("ui.mundinhos_hud.7b0d0d930ff9"), HudText.tr("ui.mundinhos_hud.a7248eeb45eb"), HudText.tr("ui.mundinhos_hud.76495f26e6c5")};
            // Periods in milliseconds, paired by index with the three period labels.
            int[] values = {12000, 6000, 3000};
            int perW = (pw - 12) / 3;
            for (int i = 0; i < 3; ++i) {
                int index = i;
                addRenderableWidget(new HudWidgets.Choice(periods[i], left + i * (perW + 6), top + 83, perW, 22, () -> { period = values[index]; rebuildWidgets(); }, () -> period == values[index], null));
            }
            // Reports a rainbow rule with the selected period.
            addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.95dd12466c09"), left + pw - 128, top + panelH - 28, 128, 22, () -> { choose.accept(HudColors.Rule.rainbow(period)); onClose(); }, null, null).primary());
        }
        // This button closes without calling choose.
        addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.59dc926760d0"), left, top + panelH - 28, 100, 22, this::onClose, null, null));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xf010171d);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(font, font.plainSubstrByWidth(title.getString(), pw), left, top + 7, 0xffedf2f7, false);
        if (mode == HudColors.Mode.SOLID) {
            // Recomputes the hex field row the same way init does, from the window height.
            int fieldY = top + (height < 270 ? 150 : 172);
            graphics.text(font, HudText.tr("ui.mundinhos_hud.ff1a2f1ba8a3"), left, fieldY + 6, 0xffb7c3cc, false);
            if (!valid) graphics.text(font, HudText.tr("ui.mundinhos_hud.4660f8b6e928"), left, fieldY + 24, 0xffff8585, false);
        } else {
            graphics.text(font, HudText.tr("ui.mundinhos_hud.92786e5384a6"), left, top + 62, 0xffb7c3cc, false);
            graphics.text(font, HudText.tr("ui.mundinhos_hud.5f95ee1a3430"), left, top + 119, 0xffb7c3cc, false);
            long now = MundinhosClient.now();
            // Preview strip of 32 slices, each filled with rainbowColor for its index. Integer
            // division makes the slices tile without gaps; with pw 410, slice 0 spans left to
            // left+12.
            for (int i = 0; i < 32; ++i) graphics.fill(left + i * pw / 32, top + 145, left + (i + 1) * pw / 32, top + 164, HudColors.rainbowColor(now, period, i));
        }
    }

    /**
     * Returns to the parent whether or not a color was chosen.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
}
