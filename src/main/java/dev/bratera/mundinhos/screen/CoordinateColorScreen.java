/*
 * Edits per-character color rules for one coordinate axis and writes them into the parent settings
 * screen's draft config. The user picks an axis and a scope: the axis label, the whole value, the
 * minus sign or a digit position. The rule key in draft.colorRules comes from
 * HudColors.axisKey(axis, scope). Every selection change calls rebuildWidgets, so init recreates
 * the layout and the preview row from the current axis and the live coordinate. Rule edits go
 * through HudColorScreen, and each actual change is preceded by parent.checkpoint().
 */
package dev.bratera.mundinhos.screen;

import dev.bratera.mundinhos.HudSnapshot;
import dev.bratera.mundinhos.HudText;
import dev.bratera.mundinhos.MundinhosClient;
import dev.bratera.mundinhos.core.HudColors;
import dev.bratera.mundinhos.core.HudConfig;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Compact character-level coordinate rules for one axis at a time. */
public final class CoordinateColorScreen extends Screen {
    private final HudSettingsScreen parent;
    private String axis = "X";
    /**
     * Scope ids are "label", "value", "minus" or "digit.N"; name() and selectedColor() parse N
     * from index 6 onward, so any other form makes Integer.parseInt throw there.
     */
    private String scope = "value";
    /**
     * Panel bounds, recomputed on every init so they follow the window size.
     */
    private int left;
    private int top;
    private int pw;
    private int ph;

    public CoordinateColorScreen(HudSettingsScreen parent) {
        super(Component.literal(HudText.tr("ui.mundinhos_hud.b4998711e971")));
        this.parent = parent;
    }

    private String key() { return HudColors.axisKey(axis, scope); }

    /** Display name for the selected scope. */
    private String name() {
        return switch (scope) {
            case "label" -> HudText.tr("ui.mundinhos_hud.0eec273a765c", axis);
            case "value" -> HudText.tr("ui.mundinhos_hud.8c9eb9fa5696", axis);
            case "minus" -> HudText.tr("ui.mundinhos_hud.d321f14ef3fb", axis);
            // Any other scope is taken as "digit.N"; the shown position is one-based, so "digit.0"
            // is presented as 1.
            default -> HudText.tr("ui.mundinhos_hud.500e3db690c1", Integer.parseInt(scope.substring(6)) + 1, axis);
        };
    }

    /**
     * Computes a character's color before any per-character rule. It starts from the COORDS part
     * text color, falling back to the global text color, and the axis color replaces it when
     * coloredAxes is on. When icon is true, coloredAxes is off and axisLabelsColored is on, the
     * COORDS icon color is used instead, falling back to the accent color.
     */
    private int base(boolean icon) {
        HudConfig config = parent.draft;
        var style = config.style(HudConfig.Part.COORDS);
        long now = MundinhosClient.now();
        int value = HudColors.resolve(config, "part.COORDS.text",
                style.color == null ? HudColors.resolve(config, "text", config.textColor, now, 0) : style.color, now, 0);
        if (config.coloredAxes) {
            value = HudColors.resolve(config, "axis." + axis,
                    switch (axis) { case "X" -> config.xColor; case "Y" -> config.yColor; default -> config.zColor; }, now, 0);
        }
        return icon && !config.coloredAxes && config.axisLabelsColored
                ? HudColors.resolve(config, "part.COORDS.icon",
                style.iconColor == null ? HudColors.resolve(config, "accent", config.accentColor, now, 2) : style.iconColor, now, 0)
                : value;
    }

    /**
     * Final preview color for one cell: the label and the whole value go through HudColors.label
     * and HudColors.value, everything else through HudColors.digit with the character and its
     * digit index (-1 for the minus sign).
     */
    private int color(String id, char character, int digit) {
        HudConfig config = parent.draft;
        long now = MundinhosClient.now();
        return id.equals("label") ? HudColors.label(config, axis, base(true), now)
                : id.equals("value") ? HudColors.value(config, axis, base(false), now)
                : HudColors.digit(config, axis, character, digit, base(false), now);
    }

    @Override
    protected void init() {
        clearWidgets();
        // The panel is at most 580x292, keeps at least 12 px of total horizontal and 6 px of total
        // vertical margin on smaller windows, and is centered.
        pw = Math.min(580, width - 24);
        ph = Math.min(292, height - 12);
        left = (width - pw) / 2;
        top = (height - ph) / 2;

        // Three equal columns with 6 px gaps: with pw 580, cell is (580-12)/3 = 189.
        int cell = (pw - 12) / 3;
        String[] axes = {"X", "Y", "Z"};
        for (int i = 0; i < 3; ++i) {
            String option = axes[i];
            addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.db61cb422df9", option), left + i * (cell + 6), top + 29, cell, 20, () -> { axis = option; rebuildWidgets(); }, () -> axis.equals(option), null));
        }
        // The preview uses the live coordinate floored to an integer, so -3.5 becomes "-4" and the
        // X row reads X, -, 4.
        HudSnapshot snapshot = parent.snapshot();
        double coordinate =
                axis.equals("X") ? snapshot.x() : axis.equals("Y") ? snapshot.y() : snapshot.z();
        String whole = Integer.toString((int) Math.floor(coordinate));
        String preview = axis + whole;
        // Glyph cells are at most 28 px wide and shrink so the whole row fits in pw-24; "X-1234"
        // (6 chars) at pw 580 gives min(28, 92) = 28, and the row is then centered.
        int glyph = Math.min(28, (pw - 24) / preview.length());
        int charLeft = left + (pw - glyph * preview.length()) / 2;
        int digit = 0;
        for (int i = 0; i < preview.length(); ++i) {
            char character = preview.charAt(i);
            // The first cell is the axis label, and digits are numbered from 0 counting only digit
            // characters. In "X-45" the '4' is digit.0, the '5' is digit.1 and '-' gets index -1.
            String id = i == 0 ? "label" : character == '-' ? "minus" : "digit." + digit;
            int digitIndex = character == '-' ? -1 : digit;
            // The counter advances only after this cell's id and index are fixed, so each digit
            // takes the current number before it is bumped.
            if (i > 0 && character != '-') ++digit;
            addRenderableWidget(new HudWidgets.Choice(String.valueOf(character), charLeft + i * glyph, top + 58, glyph - 2, 25, () -> { scope = id; rebuildWidgets(); }, () -> scope.equals(id), (g, x, y, w, h, selected) -> g.centeredText(font, String.valueOf(character), x + w / 2, y + 8, color(id, character, digitIndex))).help(i == 0 ? HudText.tr("ui.mundinhos_hud.47ca415bc376", axis) : character == '-' ? HudText.tr("ui.mundinhos_hud.5df30f4762ee") : HudText.tr("ui.mundinhos_hud.990565c71d1e")));
        }

        String[] scopes = {"label", "value", "minus"};
        String[] titles = {HudText.tr("ui.mundinhos_hud.0eec273a765c", axis), HudText.tr("ui.mundinhos_hud.0f219e8ee8b6"), HudText.tr("ui.mundinhos_hud.18e436710498")};
        for (int i = 0; i < 3; ++i) {
            String option = scopes[i];
            addRenderableWidget(new HudWidgets.Choice(titles[i], left + i * (cell + 6), top + 91, cell, 20, () -> { scope = option; rebuildWidgets(); }, () -> scope.equals(option), null));
        }
        // Ten digit-position buttons, five per row and 24 px apart, so positions that have no
        // digit in the current preview can still be styled.
        int digitWidth = (pw - 16) / 5;
        for (int i = 0; i < 10; ++i) {
            String id = "digit." + i;
            addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.83f130d249d4", i + 1), left + i % 5 * (digitWidth + 4), top + 119 + i / 5 * 24, digitWidth, 20, () -> { scope = id; rebuildWidgets(); }, () -> scope.equals(id), null).help(HudText.tr("ui.mundinhos_hud.0e90e62c4fb2", i + 1)));
        }

        int y = top + ph - 26;
        // Opens the picker with the current rule for this key. The callback checkpoints and writes
        // only when the returned rule differs from the stored one, and a null rule removes the
        // key.
        addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.ccef2dfa4b18"), left, y, cell, 22, () -> minecraft.gui.setScreen(new HudColorScreen(this, name(), selectedColor(), parent.draft.colorRules.get(key()),
                rule -> { if (!Objects.equals(parent.draft.colorRules.get(key()), rule)) { parent.checkpoint(); if (rule == null) parent.draft.colorRules.remove(key()); else parent.draft.colorRules.put(key(), rule); } })), null, (g, x, py, w, h, selected) -> { g.fill(x + 6, py + 6, x + 16, py + 16, selectedColor()); g.text(font, HudText.tr("ui.mundinhos_hud.ccef2dfa4b18"), x + 22, py + 7, 0xffedf2f7, false); }));
        // Removes every rule whose key starts with "coord.<axis>.", and calls checkpoint only if
        // at least one such key exists.
        addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.ace3e38874cd"), left + cell + 6, y, cell, 22, () -> {
            String prefix = "coord." + axis + ".";
            if (parent.draft.colorRules.keySet().stream().anyMatch(id -> id.startsWith(prefix))) {
                parent.checkpoint();
                parent.draft.colorRules.keySet().removeIf(id -> id.startsWith(prefix));
                rebuildWidgets();
            }
        }, null, null).help(HudText.tr("ui.mundinhos_hud.3240ab899613")));
        addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.59dc926760d0"), left + 2 * (cell + 6), y, cell, 22, this::onClose, null, null));
    }

    /**
     * Color for the selected scope: the minus scope is sampled with '-', all others with '0', and
     * the digit index is parsed from "digit.N" or is -1.
     */
    private int selectedColor() {
        return color(scope, scope.equals("minus") ? '-' : '0',
                scope.startsWith("digit.") ? Integer.parseInt(scope.substring(6)) : -1);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Dims the whole window before the widgets are drawn on top.
        graphics.fill(0, 0, width, height, 0xf010171d);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(font, title, left, top + 7, 0xffedf2f7, false);
        HudColors.Rule rule = parent.draft.colorRules.get(key());
        // Status for the current key: no rule, a rainbow rule, or any other rule.
        String state = rule == null ? HudText.tr("ui.mundinhos_hud.58e45a7a813d") : rule.mode() == HudColors.Mode.RAINBOW ? HudText.tr("ui.mundinhos_hud.b811bd5eb9ff") : HudText.tr("ui.mundinhos_hud.da1e23ae1365");
        graphics.text(font, font.plainSubstrByWidth(name() + " · " + state, pw), left, top + ph - 43, 0xffb7c3cc, false);
        // The extra hint is drawn only on panels taller than 255 px; at top + 182 it sits below
        // the digit buttons, which end at top + 163.
        if (ph > 255) graphics.text(font, HudText.tr("ui.mundinhos_hud.f9df194450f9"), left, top + 182, 0xffb7c3cc, false);
    }

    /**
     * Returns to the settings screen; rules already written stay in the parent's draft.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
}
