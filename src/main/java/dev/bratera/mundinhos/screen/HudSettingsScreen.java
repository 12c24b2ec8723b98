/*
 * Edits a working copy of the HUD configuration with a live preview, and writes it to the store
 * only when the save button is pressed. Each init lays out a tab strip and asks one of five tab
 * builders to queue Row entries. It then splits the scrollable rows into pages that fit the body
 * height and creates widgets for the current page only. Most edits go through change, which pushes
 * a copy of the draft onto a bounded undo stack, applies the edit, normalizes and rebuilds every
 * widget, so rows that depend on draft values appear or vanish at once. Row captions are queued as
 * runnables during layout and run each frame in extractRenderState, after the preview and the
 * widgets are drawn.
 */
package dev.bratera.mundinhos.screen;

import dev.bratera.mundinhos.HudIcons;
import dev.bratera.mundinhos.HudRenderer;
import dev.bratera.mundinhos.HudSnapshot;
import dev.bratera.mundinhos.HudText;
import dev.bratera.mundinhos.MundinhosClient;
import dev.bratera.mundinhos.PlaceCatalog;
import dev.bratera.mundinhos.core.ConfigStore;
import dev.bratera.mundinhos.core.HudColors;
import dev.bratera.mundinhos.core.HudConfig;
import dev.bratera.mundinhos.core.HudMath;
import dev.bratera.mundinhos.core.MoonMotion;
import dev.bratera.mundinhos.core.PlaceTransition;

import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class HudSettingsScreen extends Screen {

    /**
     * Top-level tab captions, indexed by the tab field; buildRows maps indexes 0 to 4 to models,
     * coordinates, icons, effects and settings in that order. The tab button width in init divides
     * the content width by five.
     */
    private final String[] TABS = {HudText.tr("ui.mundinhos_hud.8fccd1a93d6a"),
            HudText.tr("ui.mundinhos_hud.18685946d8d4"),
            HudText.tr("ui.mundinhos_hud.9d2f7e35e369"),
            HudText.tr("ui.mundinhos_hud.020cdce113a7"),
            HudText.tr("ui.mundinhos_hud.4f2debbbf4fa")};
    /**
     * Captions for the settings sub-tabs, indexed by detail; settings() handles indexes 0 to 5,
     * one per entry.
     */
    private final String[] DETAILS = {HudText.tr("ui.mundinhos_hud.2130a3b5e09e"),
            HudText.tr("ui.mundinhos_hud.c777cba8ebf0"),
            HudText.tr("ui.mundinhos_hud.5fc119964393"),
            HudText.tr("ui.mundinhos_hud.f421d4e719a7"),
            HudText.tr("ui.mundinhos_hud.2af890956218"),
            HudText.tr("ui.mundinhos_hud.27964de71ae4")};
    /**
     * Captions for the icon sub-tabs, indexed by iconTab; icons() handles cases 0 to 3, one per
     * entry.
     */
    private final String[] ICON_TABS = {HudText.tr("ui.mundinhos_hud.0d2b7ca65666"),
            HudText.tr("ui.mundinhos_hud.a6056a89fdea"),
            HudText.tr("ui.mundinhos_hud.e26da3c3a7dc"),
            HudText.tr("ui.mundinhos_hud.f2884ae7078c")};

    /**
     * Screen shown again by onClose and by a successful save.
     */
    private final Screen parent;
    /**
     * Working configuration that every control edits. Undo, the reset button and profile loading
     * replace it wholesale, so the lambdas read the field at call time instead of holding the
     * object.
     */
    public HudConfig draft;
    /**
     * Part edited on settings detail 3; set by the part list, by clicking a module in the preview
     * and by the part selector on that page.
     */
    public HudConfig.Part selectedPart = HudConfig.Part.COORDS;
    /**
     * Transition state for the top preview: reset on construction and on tab switch, advanced each
     * frame in extractRenderState, and switched directly by testTransition.
     */
    private final PlaceTransition preview = new PlaceTransition();
    /**
     * Undo history: push adds the newest copy at the head, checkpoint trims the tail beyond 24
     * entries, and the undo button pops the head back into draft.
     */
    private final Deque<HudConfig> undo = new ArrayDeque<>();
    /**
     * Rows queued by the tab builders for the paged body; emptied at the start of each init.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Rows laid out above the paged body on every page, such as sub-tab strips; each one moves
     * bodyY down by its height.
     */
    private final List<Row> fixedRows = new ArrayList<>();
    /**
     * Deferred caption draws, created during layout and run each frame while the drawing field is
     * set.
     */
    private final List<Runnable> labels = new ArrayList<>();

    /**
     * Rows grouped into pages by init; never empty after init, because a tab with no paged rows
     * still gets one empty page.
     */
    private List<List<Row>> pages = List.of();
    /**
     * Navigation state that init does not reset, so the same tab, sub-tabs and page come back
     * after rebuildWidgets.
     */
    private int tab = 0;
    private int detail = 0;
    private int iconTab = 0;
    private int page = 0;
    /**
     * Panel geometry computed by init: left and top are the panel corner, pw and ph its size, cx
     * and cw the content column's x and width, bodyY where paged rows start once fixed rows are
     * placed, bodyBottom the lowest y rows may reach, and previewY the y handed to the renderer
     * preview.
     */
    private int left;
    private int top;
    private int pw;
    private int ph;
    private int cx;
    private int cw;
    private int bodyY;
    private int bodyBottom;
    private int previewY;
    /**
     * True when the window is under 300 units tall; many heights and gaps shrink in this mode, and
     * the clock sub-tabs merge into the icon sub-tab strip.
     */
    private boolean compact = false;
    /**
     * Selects the REAL_TIME part and its real-time fields instead of the TIME part and the
     * game-time fields on the clock sub-tab.
     */
    private boolean pcClock = false;
    /**
     * Status text for the footer; when empty, the footer shows a per-tab hint instead.
     */
    private String notice = "";
    /**
     * Name typed into the profile field on settings detail 4; it lives outside draft, so typing it
     * creates no undo entry.
     */
    private String profileName = HudText.tr("ui.mundinhos_hud.9edbcdb31d91");
    /**
     * Place key forced into the preview by testTransition; empty means the preview follows the
     * fixed place or the live place.
     */
    private String demoPlace = "";
    /**
     * Drawing context that the queued caption runnables use; set only while extractRenderState
     * runs them and null otherwise.
     */
    private GuiGraphicsExtractor drawing;
    /**
     * Module hit boxes from the last preview render, used for the hover tooltip and for
     * click-to-select.
     */
    private HudRenderer.Layout previewLayout;
    /**
     * Tick within a 24000-tick day that snapshot() puts in place of the live time of day; null
     * keeps the live time.
     */
    private Long previewTime;
    /**
     * Effects sub-tab: 0 lists place transition motions, 1 shows moon animations.
     */
    private int effectTab;
    /**
     * Start time of the moon preview animation; Long.MIN_VALUE means none has been started, so
     * snapshot() keeps the live value.
     */
    private long previewMoonStart = Long.MIN_VALUE;
    /**
     * Kept so checkpoint can enable the undo button without a rebuild, because sliders and text
     * fields push checkpoints without rebuilding.
     */
    private HudWidgets.Choice undoButton;

    /**
     * One layout unit: height reserves space during pagination, and create builds the row's
     * widgets once it is given a y and the available width. Creation is deferred so init can split
     * rows into pages before any widget exists.
     */
    private record Row(int height, BiConsumer<Integer, Integer> create) {
    }

    /**
     * Draws one option's picture at the given point and size; instrumentCards calls it with size
     * 20, offset 10 left of the card centre.
     */
    private interface Instrument<T> {
        void draw(GuiGraphicsExtractor drawing, T option, int x, int y, int size);
    }

    /**
     * Starts from a copy of the stored configuration, so edits leave the store alone until save.
     * The copy is normalized and the preview is reset to the current place. Any error already held
     * by the store becomes the first notice.
     */
    public HudSettingsScreen(Screen parent) {
        super(Component.literal("Coords Alive"));
        this.parent = parent;
        this.draft = ConfigStore.copy(MundinhosClient.STORE.current());
        this.draft.normalize();
        preview.reset(snapshot().place(), MundinhosClient.now());
        notice = HudText.error(MundinhosClient.STORE.error());
    }

    /**
     * Run by the screen framework on open and resize and by every rebuildWidgets call. It rebuilds
     * everything from the navigation fields and draft, so the widgets always match them.
     */
    @Override
    protected void init() {
        // All three lists are emptied before the builders refill them; without this, rows and
        // captions would pile up on each rebuild.
        clearWidgets();
        rows.clear();
        fixedRows.clear();
        labels.clear();
        // Geometry for an 854 by 480 window: compact is false, pw = min(720, 834) = 720, ph =
        // min(480, 468) = 468, left = 67, top = 6, cx = 79, cw = 696. Smaller windows get the full
        // width minus 20 and the height minus 12.
        compact = height < 300;
        pw = Math.min(720, width - 20);
        ph = Math.min(480, height - 12);
        left = (width - pw) / 2;
        top = (height - ph) / 2;
        cx = left + 12;
        cw = pw - 24;

        // The five tab buttons share cw minus four 4-pixel gaps; with cw = 696 each is (696 - 16)
        // / 5 = 136 wide.
        int tabY = top + (compact ? 24 : 32);
        int tw = (cw - 16) / 5;
        for (int i = 0; i < TABS.length; i++) {
            // Copy of the loop index, because the lambdas need an effectively final value.
            int n = i;
            choice(TABS[i], cx + i * (tw + 4), tabY, tw, 20, () -> {
                tab = n;
                page = 0;
                notice = "";
                demoPlace = "";
                // Switching tabs clears any demo place and restarts the preview on the fixed place
                // if one is set, otherwise on the live place.
                preview.reset(draft.fixedPlace.isBlank() ? snapshot().place() : draft.fixedPlace, MundinhosClient.now());
                rebuildWidgets();
            }, () -> tab == n, null);
        }

        // previewY is passed to the renderer as the preview position, bodyY starts below the
        // preview strip, and bodyBottom leaves room above the footer buttons for the notice line
        // and the page controls.
        previewY = top + (compact ? 60 : 82);
        bodyY = top + (compact ? 76 : 116);
        int footer = top + ph - 28;
        bodyBottom = footer - (compact ? 25 : 30);
        // The builders only queue rows. Fixed rows are created first and push bodyY down, which
        // shrinks the space left for paged rows.
        buildRows();
        for (var row : fixedRows) {
            row.create.accept(bodyY, cw);
            bodyY += row.height;
        }
        // Greedy pagination adds rows to the current page until the next one would pass limit.
        // With limit 200 and 28-pixel rows, seven fit (196) and the eighth starts page two. A row
        // taller than limit still gets a page of its own, because a page is closed only when it
        // already holds a row.
        List<List<Row>> split = new ArrayList<>();
        List<Row> current = new ArrayList<>();
        int h = 0;
        int limit = bodyBottom - bodyY;
        for (var row : rows) {
            if (!current.isEmpty() && h + row.height > limit) {
                split.add(current);
                current = new ArrayList<>();
                h = 0;
            }
            current.add(row);
            h += row.height;
        }
        if (!current.isEmpty()) {
            split.add(current);
        }
        // A tab that queued no paged rows still gets one empty page, so pages.get(page) below
        // stays valid.
        if (split.isEmpty()) {
            split.add(List.of());
        }
        pages = split;
        // The page index survives rebuilds, so it is clamped in case the new layout has fewer
        // pages.
        page = Math.clamp(page, 0, pages.size() - 1);
        int y = bodyY;
        for (Row row : pages.get(page)) {
            row.create.accept(y, cw);
            y += row.height;
        }

        // Four footer buttons with three 6-pixel gaps; with cw = 696 each is (696 - 18) / 4 = 169
        // wide.
        int bottomW = (cw - 18) / 4;
        // Closing goes back to the parent through onClose without calling STORE.save.
        choice(HudText.tr("ui.mundinhos_hud.bb9dbb406dcb"), cx, footer, bottomW, 22, this::onClose, null, null).help(HudText.tr("ui.mundinhos_hud.e346bea03cf9"));
        undoButton = choice(HudText.tr("ui.mundinhos_hud.786b48222848"), cx + bottomW + 6, footer, bottomW, 22, () -> {
            if (!undo.isEmpty()) {
                // Undo swaps in the popped copy without pushing the current draft anywhere, so an
                // undone edit cannot be reapplied.
                draft = undo.pop();
                notice = HudText.tr("ui.mundinhos_hud.65ca51949012");
                rebuildWidgets();
            }
        }, null, null);
        // Enabled only while history exists; checkpoint enables it later without a rebuild.
        undoButton.active = !undo.isEmpty();
        choice(HudText.tr("ui.mundinhos_hud.eda02893d340"), cx + 2 * (bottomW + 6), footer, bottomW, 22, () -> change(() -> {
            // Resetting to the "Original" preset goes through change, so the previous draft can be
            // undone.
            draft = HudConfig.preset("Original");
            notice = HudText.tr("ui.mundinhos_hud.43f183262ca7");
        }), null, null).help(HudText.tr("ui.mundinhos_hud.9e48a4f181d9"));
        choice(HudText.tr("ui.mundinhos_hud.aef7cd5b2081"), cx + 3 * (bottomW + 6), footer, bottomW, 22, () -> {
            // save returns false on failure; the screen then stays open and shows the store's
            // error.
            if (MundinhosClient.STORE.save(draft)) {
                minecraft.gui.setScreen(parent);
            } else {
                notice = HudText.error(MundinhosClient.STORE.error());
            }
        }, null, null).primary();
        // Page controls appear only when the rows did not fit on one page. The previous and next
        // buttons sit at the right end above the footer, and extractRenderState draws the page
        // counter between them.
        if (pages.size() > 1) {
            choice(HudText.tr("ui.mundinhos_hud.e4ce7c09d51e"), cx + cw - 144, footer - 25, 60, 20, () -> {
                page--;
                rebuildWidgets();
            }, null, null).active = page > 0;
            choice(HudText.tr("ui.mundinhos_hud.2fe966afd7f9"), cx + cw - 60, footer - 25, 60, 20, () -> {
                page++;
                rebuildWidgets();
            }, null, null).active = page < pages.size() - 1;
        }
    }

    /**
     * Dispatches on tab to the builder that queues this tab's rows; an unknown index queues
     * nothing and gets one empty page.
     */
    private void buildRows() {
        switch (tab) {
            case 0 -> models();
            case 1 -> coordinates();
            case 2 -> icons();
            case 3 -> effects();
            case 4 -> settings();
            default -> {
            }
        }
    }

    /**
     * Preset cards, 3 per row when cw is at least 560, otherwise 2. Each card previews a copy of
     * draft with that preset's layout applied, inline axes and no axis offsets. Clicking applies
     * the layout to draft itself through change, and the check mark follows draft.preset.
     */
    private void models() {
        List<String> names = HudConfig.presets();
        int columns = cw >= 560 ? 3 : 2;
        int height = compact ? 40 : 54;
        // Each Row holds one line of cards; start is the index of the line's first preset.
        for (int index = 0; index < names.size(); index += columns) {
            int start = index;
            rows.add(new Row(height + 5, (y, width) -> {
                // With width 696 and 3 columns, each card is (696 - 12) / 3 = 228 wide.
                int cardWidth = (width - (columns - 1) * 6) / columns;
                for (int column = start; column < Math.min(names.size(), start + columns); column++) {
                    String name = names.get(column);
                    int x = cx + (column - start) * (cardWidth + 6);
                    // The candidate is built when the row's widgets are created and reused every
                    // frame, so it reflects draft as of the last rebuild.
                    HudConfig candidate = ConfigStore.copy(draft);
                    candidate.applyLayout(name);
                    candidate.axisLayout = HudConfig.AxisLayout.INLINE;
                    candidate.axisOffsets.clear();
                    candidate.normalize();
                    choice(HudText.preset(name), x, y, cardWidth, height, () -> change(() -> {
                        draft.applyLayout(name);
                        notice = HudText.tr("ui.mundinhos_hud.d600fe5cea03");
                    }), () -> name.equals(draft.preset), (d, px, py, pw, ph, selected) -> {
                        d.text(font, font.plainSubstrByWidth(HudText.preset(name), pw - 28), px + 8, py + 7, 0xFFEDF2F7, false);
                        if (selected) {
                            d.text(font, "✓", px + pw - 15, py + 7, HudConfig.BLUE, false);
                        }
                        // Clips the mini preview to the card so a wide layout cannot draw over the
                        // neighbouring cards.
                        d.enableScissor(px + 6, py + 20, px + pw - 6, py + ph - 4);
                        MundinhosClient.RENDERER.preview(d, candidate, snapshot(), null, MundinhosClient.now(), px + pw / 2, py + (compact ? 31 : 37), pw - 18, 15);
                        d.disableScissor();
                    }).help(modelHelp(name) + HudText.tr("ui.mundinhos_hud.f2c1b58589cc"));
                }
            }));
        }
        // Shortcuts that jump to the first page of settings sub-tabs 2 and 4.
        action(HudText.tr("ui.mundinhos_hud.cc6c310cadd9"), () -> {
            tab = 4;
            detail = 2;
            page = 0;
            rebuildWidgets();
        });
        action(HudText.tr("ui.mundinhos_hud.edb6218295fd"), () -> {
            tab = 4;
            detail = 4;
            page = 0;
            rebuildWidgets();
        });
    }

    /**
     * Coordinate format cards in pairs, then the axis controls. Each card previews a copy of draft
     * that shows only the COORDS part, inline, with no icon and no offsets. Picking the format
     * already in use does nothing, so it adds no undo entry.
     */
    private void coordinates() {
        HudConfig.Coords[] formats = HudConfig.Coords.values();
        int height = compact ? 40 : 48;
        for (int offset = 0; offset < formats.length; offset += 2) {
            int start = offset;
            rows.add(new Row(height + 5, (y, width) -> {
                int cardWidth = (width - 6) / 2;
                for (int column = 0; column < 2; column++) {
                    HudConfig.Coords format = formats[start + column];
                    HudConfig candidate = ConfigStore.copy(draft);
                    candidate.setCoordinateFormat(format);
                    candidate.order = new ArrayList<>(List.of(HudConfig.Part.COORDS));
                    candidate.axisLayout = HudConfig.AxisLayout.INLINE;
                    candidate.coordinateIcon = HudConfig.Icon.NONE;
                    candidate.axisOffsets.clear();
                    candidate.normalize();
                    choice(formatName(format), cx + column * (cardWidth + 6), y, cardWidth, height, () -> {
                        if (draft.coords != format) {
                            change(() -> {
                                draft.setCoordinateFormat(format);
                                notice = HudText.tr("ui.mundinhos_hud.0925d240363f");
                            });
                        }
                    }, () -> draft.coords == format, (d, px, py, pw, ph, selected) -> {
                        d.text(font, formatName(format), px + 8, py + 6, 0xFFEDF2F7, false);
                        if (selected) {
                            d.text(font, "✓", px + pw - 15, py + 6, HudConfig.BLUE, false);
                        }
                        MundinhosClient.RENDERER.preview(d, candidate, snapshot(), null, MundinhosClient.now(), px + pw / 2, py + ph - 13, pw - 16, 12);
                    }).help(HudText.tr("ui.mundinhos_hud.ef1f07ea6cf2"));
                }
            }));
        }

        // Rows below edit draft fields directly. Rows guarded by draft values are built only when
        // the condition held at the last rebuild, and every toggle and option click rebuilds
        // through change, so they appear as soon as their condition changes.
        toggle(HudText.tr("ui.mundinhos_hud.67d1ea96f5b7"), () -> draft.showY, v -> draft.showY = v);
        options(HudText.tr("ui.mundinhos_hud.d481d734900c"), HudConfig.AxisLayout.values(), () -> draft.axisLayout, v -> draft.axisLayout = v, v -> switch (v) {
            case INLINE -> HudText.tr("ui.mundinhos_hud.e1e45fde4967");
            case VERTICAL -> HudText.tr("ui.mundinhos_hud.727cd3a64d79");
            case INDEPENDENT -> HudText.tr("ui.mundinhos_hud.81411148dc9c");
        });
        // Jumps to icon sub-tab 1, which holds the coordinate icon choices.
        action(HudText.tr("ui.mundinhos_hud.1c158da37d19"), () -> {
            tab = 2;
            iconTab = 1;
            page = 0;
            rebuildWidgets();
        });
        toggle(HudText.tr("ui.mundinhos_hud.e18a7f7f8200"), () -> draft.axisLabelsColored, v -> draft.axisLabelsColored = v);
        toggle(HudText.tr("ui.mundinhos_hud.3f7a11e34d43"), () -> draft.coloredAxes, v -> draft.coloredAxes = v);
        action(HudText.tr("ui.mundinhos_hud.89901bf953b1"), () -> minecraft.gui.setScreen(new CoordinateColorScreen(this)));
        // Per-axis colour rows are built only while coloured axes are on.
        if (draft.coloredAxes) {
            color(HudText.tr("ui.mundinhos_hud.f4cfaf47b392"), "axis.X", () -> draft.xColor, v -> draft.xColor = v);
            color(HudText.tr("ui.mundinhos_hud.43d4f8ccde06"), "axis.Y", () -> draft.yColor, v -> draft.yColor = v);
            color(HudText.tr("ui.mundinhos_hud.0bbe7b04841b"), "axis.Z", () -> draft.zColor, v -> draft.zColor = v);
        }
        // The label text field is built only for the XYZ format.
        if (draft.coords == HudConfig.Coords.XYZ) {
            text(HudText.tr("ui.mundinhos_hud.0c1d39147d0f"), () -> draft.coordinateLabel, v -> draft.coordinateLabel = v, 24);
        }
        text(HudText.tr("ui.mundinhos_hud.f7b1141b15e7"), () -> draft.axisSeparator, v -> draft.axisSeparator = v, 8);
        // Opens the position screen in its AXES mode with this screen as its parent.
        action(HudText.tr("ui.mundinhos_hud.4759cdccc964"), () -> minecraft.gui.setScreen(new HudPositionScreen(this, HudPositionScreen.Mode.AXES)));
    }

    /**
     * Icon tab: iconTab chooses one of four bodies. The bodies are, in index order, the WORLD icon
     * and place controls, the coordinate icon and day label, the compass for DIRECTION, and the
     * clocks.
     */
    private void icons() {
        // In compact mode the clock sub-tab shows one merged three-entry strip instead of two
        // strips. Entry 0 returns to sub-tab 0, entries 1 and 2 choose the game or real-time
        // clock, and the highlighted entry is pcClock ? 2 : 1.
        if (compact && iconTab == 3) {
            subnav(new String[]{HudText.tr("ui.mundinhos_hud.f4373c985848"), HudText.tr("ui.mundinhos_hud.72b4a6abb511"), HudText.tr("ui.mundinhos_hud.ed7855a936ec")},
                    pcClock ? 2 : 1, index -> {
                        if (index == 0) {
                            iconTab = 0;
                        } else {
                            pcClock = index == 2;
                        }
                        page = 0;
                        rebuildWidgets();
                    });
        } else {
            subnav(ICON_TABS, iconTab, index -> {
                iconTab = index;
                page = 0;
                rebuildWidgets();
            });
        }
        switch (iconTab) {
            case 0 -> {
                // Choosing NONE hides the WORLD part and any other icon shows it. Passing tint
                // true makes the cards use the WORLD part's colour and tint rule.
                iconChoices(HudConfig.Icon.values(), () -> draft.icon, value -> {
                    draft.icon = value;
                    setVisible(HudConfig.Part.WORLD, value != HudConfig.Icon.NONE);
                }, true);
                // The picker calls back with a place key, which is stored as the fixed place
                // together with the AUTO icon in one undoable change.
                action(HudText.tr("ui.mundinhos_hud.e8bb9c7daf79"), () -> minecraft.gui.setScreen(new WorldPickerScreen(this, place -> change(() -> {
                    draft.fixedPlace = place;
                    draft.icon = HudConfig.Icon.AUTO;
                }))));
                action(HudText.tr("ui.mundinhos_hud.e6af05242541"), () -> change(() -> {
                    draft.fixedPlace = "";
                    draft.icon = HudConfig.Icon.AUTO;
                    notice = HudText.tr("ui.mundinhos_hud.6c6fc390d85b");
                }));
                // The toggle reads as on when tinting is off, so flipping it writes the inverse
                // into the part's tint flag; true is the default passed to useIconTint for WORLD.
                toggle(HudText.tr("ui.mundinhos_hud.2e3e585f6a9e"), () -> !draft.useIconTint(HudConfig.Part.WORLD, true),
                        v -> draft.style(HudConfig.Part.WORLD).tint = !v);
                // The colour row exists only while tinting is on, and picking a colour also sets
                // tint to true.
                if (draft.useIconTint(HudConfig.Part.WORLD, true)) {
                    color(HudText.tr("ui.mundinhos_hud.d3707726e9b9"), "part.WORLD.icon", () -> iconColor(HudConfig.Part.WORLD), v -> {
                        draft.style(HudConfig.Part.WORLD).iconColor = v;
                        draft.style(HudConfig.Part.WORLD).tint = true;
                    });
                }
                toggle(HudText.tr("ui.mundinhos_hud.fb32a7e5e0dd"), () -> draft.nightWorld, v -> draft.nightWorld = v);
                moonChoices();
                action(HudText.tr("ui.mundinhos_hud.824eaac56cc3"), () -> {
                    tab = 3;
                    effectTab = 1;
                    page = 0;
                    rebuildWidgets();
                });
                // Rows built only with nightWorld on. Strength is stored as a 0 to 1 fraction but
                // shown as 0 to 100 in steps of 5.
                if (draft.nightWorld) {
                    toggle(HudText.tr("ui.mundinhos_hud.24b1d8912b94"), () -> draft.nightDetails, v -> draft.nightDetails = v);
                    slider(HudText.tr("ui.mundinhos_hud.10f47cce566c"), 0, 100, 5, () -> draft.nightStrength * 100,
                            v -> draft.nightStrength = v / 100, "%");
                    // Cycles the preview time null, 18000, 6000, null, and the caption reflects
                    // the current step. snapshot() places that tick inside the current 24000-tick
                    // day. The rebuild refreshes the caption.
                    action(previewTime == null ? HudText.tr("ui.mundinhos_hud.7881d81edf83") : previewTime == 18_000L ? HudText.tr("ui.mundinhos_hud.9d700001e2d5") : HudText.tr("ui.mundinhos_hud.6404c29a45c8"), () -> {
                        if (previewTime == null) {
                            previewTime = 18_000L;
                        } else if (previewTime == 18_000L) {
                            previewTime = 6_000L;
                        } else {
                            previewTime = null;
                        }
                        notice = HudText.tr("ui.mundinhos_hud.8fcb91510d06");
                        rebuildWidgets();
                    });
                }
                toggle(HudText.tr("ui.mundinhos_hud.98c1cc1ed589"), () -> draft.order.contains(HudConfig.Part.PLACE),
                        v -> setVisible(HudConfig.Part.PLACE, v));
                // The place is read when the button is pressed, so the override is keyed to the
                // place current at that moment.
                action(HudText.tr("ui.mundinhos_hud.0fe23ea378eb"), () -> {
                    String place = snapshot().place();
                    minecraft.gui.setScreen(new WorldPickerScreen(this, icon -> change(() -> draft.iconOverrides.put(place, icon))));
                });
            }
            case 1 -> {
                // Coordinate icon picker over a fixed subset of five icons; tint false makes the
                // cards use the COORDS part's colour and tint rule.
                iconChoices(new HudConfig.Icon[]{HudConfig.Icon.NONE, HudConfig.Icon.PIN, HudConfig.Icon.PIN_OUTLINE,
                        HudConfig.Icon.FLAG, HudConfig.Icon.CROSSHAIR}, () -> draft.coordinateIcon, v -> draft.coordinateIcon = v, false);
                toggle(HudText.tr("ui.mundinhos_hud.558dfe06d317"), () -> draft.dayIcon, v -> draft.dayIcon = v);
                // The field is filled through HudText.dayLabel, while edits store the typed text
                // directly in draft.dayLabel.
                text(HudText.tr("ui.mundinhos_hud.a5afab3b7f7c"), () -> HudText.dayLabel(draft.dayLabel), v -> draft.dayLabel = v, 24);
            }
            case 2 -> {
                toggle(HudText.tr("ui.mundinhos_hud.8064b5ad4c10"), () -> draft.order.contains(HudConfig.Part.DIRECTION),
                        v -> setVisible(HudConfig.Part.DIRECTION, v));
                // Picking a compass style also turns the compass icon on and shows the DIRECTION
                // part. Each card draws its style at the current yaw, with the pointer target and
                // the DIRECTION icon colour.
                instrumentCards(Arrays.asList(HudConfig.CompassStyle.values()), () -> draft.compassStyle, value -> {
                    draft.compassStyle = value;
                    draft.compassIcon = true;
                    setVisible(HudConfig.Part.DIRECTION, true);
                }, HudSettingsScreen::compassName, (g, value, x, y, size) -> HudIcons.compass(g, value, draft.pointerTarget,
                        x, y, size, iconColor(HudConfig.Part.DIRECTION), snapshot().yaw(), draft.useIconTint(HudConfig.Part.DIRECTION, false)));
                // The tint toggle is built only for MINECRAFT and RECOVERY, and the pointer target
                // row only for the other styles, so exactly one of the two appears.
                if (draft.compassStyle == HudConfig.CompassStyle.MINECRAFT || draft.compassStyle == HudConfig.CompassStyle.RECOVERY) {
                    toggle(HudText.tr("ui.mundinhos_hud.d424257d8317"), () -> !draft.useIconTint(HudConfig.Part.DIRECTION, false),
                            v -> draft.style(HudConfig.Part.DIRECTION).tint = !v);
                }
                if (draft.compassStyle != HudConfig.CompassStyle.MINECRAFT && draft.compassStyle != HudConfig.CompassStyle.RECOVERY) {
                    options(HudText.tr("ui.mundinhos_hud.70cb5b318cdc"), HudConfig.PointerTarget.values(), () -> draft.pointerTarget,
                            v -> draft.pointerTarget = v,
                            v -> v == HudConfig.PointerTarget.NORTH ? HudText.tr("ui.mundinhos_hud.6f9f01a63d42") : HudText.tr("ui.mundinhos_hud.1ffe2f503133"));
                }
                options(HudText.tr("ui.mundinhos_hud.34ab653cce6d"), HudConfig.DirectionText.values(), () -> draft.directionText,
                        v -> draft.directionText = v,
                        v -> switch (v) {
                            case CARDINAL -> HudText.tr("ui.mundinhos_hud.0de75005faf5");
                            case DEGREES -> HudText.tr("ui.mundinhos_hud.35c6f4de77f9");
                            case BOTH -> HudText.tr("ui.mundinhos_hud.727f1e023503");
                            case NONE -> HudText.tr("ui.mundinhos_hud.7c917a255081");
                        });
                // Reads as on while the compass icon is off; flipping it writes the inverse.
                toggle(HudText.tr("ui.mundinhos_hud.bb834f4ad205"), () -> !draft.compassIcon, v -> draft.compassIcon = !v);
                // Only sets the notice; it changes no configuration.
                action(HudText.tr("ui.mundinhos_hud.d3cba059e765"), () -> notice = HudText.tr("ui.mundinhos_hud.72ad19fa19f4"));
            }
            case 3 -> {
                if (!compact) {
                    subnav(new String[]{HudText.tr("ui.mundinhos_hud.72b4a6abb511"), HudText.tr("ui.mundinhos_hud.131ea2812948")}, pcClock ? 1 : 0, index -> {
                        pcClock = index == 1;
                        page = 0;
                        rebuildWidgets();
                    });
                }
                // part follows pcClock, and every clock row below reads and writes either the
                // real-time fields or the game-time fields to match.
                HudConfig.Part part = pcClock ? HudConfig.Part.REAL_TIME : HudConfig.Part.TIME;
                toggle(HudText.tr("ui.mundinhos_hud.d586ab221a11"), () -> draft.order.contains(part), value -> setVisible(part, value));
                // The real-time clock offers only ROUND, SQUARE and DIGITAL. Picking a style sets
                // the matching icon flag to false exactly when DIGITAL is chosen, and shows the
                // part.
                instrumentCards(pcClock ? List.of(HudConfig.ClockStyle.ROUND, HudConfig.ClockStyle.SQUARE, HudConfig.ClockStyle.DIGITAL) : Arrays.asList(HudConfig.ClockStyle.values()),
                        () -> pcClock ? draft.realClockStyle : draft.clockStyle,
                        value -> {
                            if (pcClock) {
                                draft.realClockStyle = value;
                                draft.realClockIcon = value != HudConfig.ClockStyle.DIGITAL;
                            } else {
                                draft.clockStyle = value;
                                draft.clockIcon = value != HudConfig.ClockStyle.DIGITAL;
                            }
                            setVisible(part, true);
                        }, HudSettingsScreen::clockName, (g, value, x, y, size) -> {
                            // DIGITAL cards draw sample text instead of an icon. Other styles draw
                            // a clock at the current real time or at the snapshot's game time.
                            if (value == HudConfig.ClockStyle.DIGITAL) {
                                g.text(font, "12:30", x - 5, y + 6, iconColor(part), false);
                            } else {
                                HudIcons.clock(g, value, x, y, size, iconColor(part), pcClock ? HudMath.realClockTicks(LocalTime.now()) : snapshot().time(), draft.useIconTint(part, false));
                            }
                        });
                // Tint toggle only for the game clock in MINECRAFT style.
                if (!pcClock && draft.clockStyle == HudConfig.ClockStyle.MINECRAFT) {
                    toggle(HudText.tr("ui.mundinhos_hud.2441c034f74d"), () -> !draft.useIconTint(part, false), v -> draft.style(part).tint = !v);
                }
                // Icon and text toggles are built only for non-digital styles.
                if ((pcClock ? draft.realClockStyle : draft.clockStyle) != HudConfig.ClockStyle.DIGITAL) {
                    toggle(HudText.tr("ui.mundinhos_hud.91d874e58d2a"), () -> pcClock ? draft.realClockIcon : draft.clockIcon,
                            v -> {
                                if (pcClock) {
                                    draft.realClockIcon = v;
                                } else {
                                    draft.clockIcon = v;
                                }
                            });
                    toggle(HudText.tr("ui.mundinhos_hud.b2a5c380905e"), () -> pcClock ? draft.showRealTimeText : draft.showTimeText,
                            v -> {
                                if (pcClock) {
                                    draft.showRealTimeText = v;
                                } else {
                                    draft.showTimeText = v;
                                }
                            });
                }
                // Two-way choice over a Boolean array; options compares values with
                // Objects.equals, so the boxed values match the current setting.
                options(HudText.tr("ui.mundinhos_hud.54a5cb71bae8"), new Boolean[]{false, true}, () -> pcClock ? draft.realTwelveHour : draft.twelveHour,
                        v -> {
                            if (pcClock) {
                                draft.realTwelveHour = v;
                            } else {
                                draft.twelveHour = v;
                            }
                        }, v -> v ? HudText.tr("ui.mundinhos_hud.de07a900f635") : HudText.tr("ui.mundinhos_hud.10280491824d"));
                toggle(HudText.tr("ui.mundinhos_hud.1e82064f5b9a"), () -> pcClock ? draft.realBrackets : draft.brackets,
                        v -> {
                            if (pcClock) {
                                draft.realBrackets = v;
                            } else {
                                draft.brackets = v;
                            }
                        });
            }
        }
    }

    /**
     * Effects tab: sub-tab 0 lists place transition motions with their easing and timing, and
     * sub-tab 1 hands over to moonEffects and returns early.
     */
    private void effects() {
        subnav(new String[]{HudText.tr("ui.mundinhos_hud.1f4f7ce3d22f"), HudText.tr("ui.mundinhos_hud.b897ce727082")}, effectTab, index -> {
            effectTab = index;
            page = 0;
            rebuildWidgets();
        });
        if (effectTab == 1) {
            moonEffects();
            return;
        }
        HudConfig.Motion[] motions = HudConfig.Motion.values();
        // Three cards per row when cw is at least 500, otherwise two.
        int columns = cw >= 500 ? 3 : 2;
        int height = compact ? 40 : 48;
        for (int offset = 0; offset < motions.length; offset += columns) {
            int start = offset;
            rows.add(new Row(height + 5, (y, width) -> {
                int cardWidth = (width - (columns - 1) * 6) / columns;
                for (int column = start; column < Math.min(motions.length, start + columns); column++) {
                    HudConfig.Motion value = motions[column];
                    // Choosing a motion also plays a demo transition. The preview state is a
                    // field, so the transition keeps running after change rebuilds the widgets.
                    choice(motionName(value), cx + (column - start) * (cardWidth + 6), y, cardWidth, height, () -> change(() -> {
                        draft.motion = value;
                        testTransition();
                    }), () -> draft.motion == value, (d, px, py, pw, ph, selected) -> {
                        d.text(font, font.plainSubstrByWidth(motionName(value), pw - 28), px + 8, py + 7, 0xFFEDF2F7, false);
                        if (selected) {
                            d.text(font, "✓", px + pw - 15, py + 7, HudConfig.BLUE, false);
                        }
                        d.text(font, font.plainSubstrByWidth(motionHelp(value), pw - 16), px + 8, py + ph - 14, 0xFFB7C3CC, false);
                    }).help(motionHelp(value) + HudText.tr("ui.mundinhos_hud.000fa41837d4"));
                }
            }));
        }
        action(HudText.tr("ui.mundinhos_hud.cda16e0fb109"), this::testTransition);
        options(HudText.tr("ui.mundinhos_hud.e577001e32a0"), HudConfig.Easing.values(), () -> draft.easing, value -> {
            draft.easing = value;
            testTransition();
        }, value -> switch (value) {
            case SMOOTH -> HudText.tr("ui.mundinhos_hud.e8c62d33aa30");
            case SWIFT -> HudText.tr("ui.mundinhos_hud.04866533d3cc");
            case SPRING -> HudText.tr("ui.mundinhos_hud.78b884de99b5");
            case LINEAR -> HudText.tr("ui.mundinhos_hud.343c9b146a2f");
        });
        // The axis choice is built only for COIN and FLIP.
        if (draft.motion == HudConfig.Motion.COIN || draft.motion == HudConfig.Motion.FLIP) {
            options(HudText.tr("ui.mundinhos_hud.302834dd80f5"), HudConfig.MotionAxis.values(), () -> draft.motionAxis,
                    value -> {
                        draft.motionAxis = value;
                        testTransition();
                    },
                    value -> value == HudConfig.MotionAxis.SIDE ? HudText.tr("ui.mundinhos_hud.60f890179ecf") : HudText.tr("ui.mundinhos_hud.727cd3a64d79"));
        }
        // The three presets and the slider both write durationMs. A preset shows as selected only
        // when the value is exactly 250, 450 or 750, while the slider allows 150 to 1800 in steps
        // of 50.
        options(HudText.tr("ui.mundinhos_hud.7780d60ca034"), new Integer[]{250, 450, 750}, () -> draft.durationMs, value -> draft.durationMs = value,
                value -> value == 250 ? HudText.tr("ui.mundinhos_hud.c74d7b8572e1") : value == 450 ? HudText.tr("ui.mundinhos_hud.a7248eeb45eb") : HudText.tr("ui.mundinhos_hud.22f57c270581"));
        slider(HudText.tr("ui.mundinhos_hud.8d937615d8a8"), 150, 1_800, 50, () -> draft.durationMs, v -> draft.durationMs = (int) Math.round(v), " ms");
        // Step 0.5 is under 1, so this slider's label shows two decimals.
        slider(HudText.tr("ui.mundinhos_hud.26d5fc78e79d"), 0, 12, 0.5, () -> draft.hop, v -> draft.hop = v, " px");
        slider(HudText.tr("ui.mundinhos_hud.cb4d9503b4b6"), 0, 5_000, 100, () -> draft.settleMs, v -> draft.settleMs = (int) Math.round(v), " ms");
    }

    /**
     * Moon animation cards; each draws a small night sky that animates from previewMoonStart over
     * moonDurationMs. Clicking another animation stores it and replays. Clicking the selected one
     * only replays, so no undo entry is made.
     */
    private void moonEffects() {
        HudConfig.MoonAnimation[] animations = HudConfig.MoonAnimation.values();
        int columns = cw >= 500 ? 3 : 2;
        int height = compact ? 46 : 58;
        for (int offset = 0; offset < animations.length; offset += columns) {
            int start = offset;
            rows.add(new Row(height + 5, (y, width) -> {
                int cardWidth = (width - (columns - 1) * 6) / columns;
                for (int column = start; column < Math.min(animations.length, start + columns); column++) {
                    HudConfig.MoonAnimation value = animations[column];
                    choice(moonAnimationName(value), cx + (column - start) * (cardWidth + 6), y, cardWidth, height, () -> {
                        if (draft.moonAnimation != value) {
                            change(() -> {
                                draft.moonAnimation = value;
                                testMoon();
                            });
                        } else {
                            testMoon();
                        }
                    }, () -> draft.moonAnimation == value, (d, px, py, pw, ph, selected) -> {
                        d.text(font, font.plainSubstrByWidth(moonAnimationName(value), pw - 26), px + 7, py + 6, 0xFFEDF2F7, false);
                        if (selected) {
                            d.text(font, "✓", px + pw - 12, py + 6, HudConfig.BLUE, false);
                        }
                        long animationNow = MundinhosClient.now();
                        // demoTime is the start of the current day plus 18000; a time of 30500
                        // gives floorDiv 1, so 24000 + 18000 = 42000.
                        long demoTime = Math.floorDiv(snapshot().time(), 24_000L) * 24_000L + 18_000L;
                        int size = 48;
                        HudIcons.nightSky(d, px + pw / 2 - size / 2, py + ph - 25, size, 0xFFFFFFFF, demoTime, draft.moonStyle, value,
                                MoonMotion.progress(previewMoonStart, animationNow, draft.moonDurationMs), false, animationNow);
                    }).help(moonAnimationHelp(value) + HudText.tr("ui.mundinhos_hud.791d0b0c7496"));
                }
            }));
        }
        action(HudText.tr("ui.mundinhos_hud.cfcde6ea5583"), this::testMoon);
        slider(HudText.tr("ui.mundinhos_hud.e3d88e4008dd"), 200, 2_400, 50, () -> draft.moonDurationMs,
                v -> draft.moonDurationMs = (int) Math.round(v), " ms");
        toggle(HudText.tr("ui.mundinhos_hud.5d98f4bed39f"), () -> draft.starTwinkle, v -> draft.starTwinkle = v);
        toggle(HudText.tr("ui.mundinhos_hud.d0799f80ab4c"), () -> draft.nightDetails, v -> draft.nightDetails = v);
    }

    /**
     * Starts a moon preview. It pins the preview time to 18000 within the current day and records
     * now as the animation start, which snapshot() and the cards read. It does not rebuild by
     * itself; when called inside change, the rebuild follows.
     */
    private void testMoon() {
        previewTime = 18_000L;
        previewMoonStart = MundinhosClient.now();
        notice = HudText.tr("ui.mundinhos_hud.3170e67580d5");
    }

    /**
     * Caption for each moon animation, public and static so it needs no instance. The switch has
     * no default, so a new enum constant fails to compile until it gets a case.
     */
    public static String moonAnimationName(HudConfig.MoonAnimation value) {
        return switch (value) {
            case FADE -> HudText.tr("ui.mundinhos_hud.e8c62d33aa30");
            case RISE -> HudText.tr("ui.mundinhos_hud.b3aad4488f3a");
            case SCALE -> HudText.tr("ui.mundinhos_hud.0e37130c17e3");
            case TURN -> HudText.tr("ui.mundinhos_hud.44b3f5569624");
            case ARC -> HudText.tr("ui.mundinhos_hud.a7dee6988001");
            case NONE -> HudText.tr("ui.mundinhos_hud.1f2d5796c7df");
        };
    }

    /**
     * Help text per animation, with one shared suffix appended to every case.
     */
    private static String moonAnimationHelp(HudConfig.MoonAnimation value) {
        return switch (value) {
            case FADE -> HudText.tr("ui.mundinhos_hud.2ca4180d3430");
            case RISE -> HudText.tr("ui.mundinhos_hud.b954239aff44");
            case SCALE -> HudText.tr("ui.mundinhos_hud.5f02ab0e5445");
            case TURN -> HudText.tr("ui.mundinhos_hud.6df2eb6de863");
            case ARC -> HudText.tr("ui.mundinhos_hud.f6669e179a9b");
            case NONE -> HudText.tr("ui.mundinhos_hud.14c7d0ad7867");
        } + HudText.tr("ui.mundinhos_hud.fb9a94fd0135");
    }

    /**
     * Settings tab with six sub-tabs chosen by detail: general look, anchor and offsets, part
     * order, one part's style, profiles, and the remaining display options.
     */
    private void settings() {
        subnav(DETAILS, detail, index -> {
            detail = index;
            page = 0;
            rebuildWidgets();
        });
        switch (detail) {
            case 0 -> {
                toggle(HudText.tr("ui.mundinhos_hud.66a71825fa33"), () -> draft.enabled, value -> draft.enabled = value);
                // Sliders with steps under 1 show two decimals followed by the translated suffix.
                slider(HudText.tr("ui.mundinhos_hud.6458aa3ed15f"), 0.4, 3, 0.05, () -> draft.scale, v -> draft.scale = v, HudText.tr("ui.mundinhos_hud.8db71ed28b0f"));
                slider(HudText.tr("ui.mundinhos_hud.243cf75e8126"), 0.5, 2, 0.05, () -> draft.textScale, v -> draft.textScale = v, HudText.tr("ui.mundinhos_hud.8db71ed28b0f"));
                slider(HudText.tr("ui.mundinhos_hud.4191f7bd8a82"), 7, 32, 1, () -> draft.iconSize, v -> draft.iconSize = v, " px");
                color(HudText.tr("ui.mundinhos_hud.6b1038be361c"), "text", () -> draft.textColor, v -> draft.textColor = v);
                color(HudText.tr("ui.mundinhos_hud.a8f1d1e2e80d"), "accent", () -> draft.accentColor, v -> draft.accentColor = v);
                color(HudText.tr("ui.mundinhos_hud.82b26763fc35"), "separator", () -> draft.separatorColor, v -> draft.separatorColor = v);
                toggle(HudText.tr("ui.mundinhos_hud.eda27407f9fe"), () -> draft.tintVanilla, v -> draft.tintVanilla = v);
                toggle(HudText.tr("ui.mundinhos_hud.327f60b58428"), () -> draft.background, v -> draft.background = v);
                toggle(HudText.tr("ui.mundinhos_hud.8e25b2b19fc5"), () -> draft.shadow, v -> draft.shadow = v);
                slider(HudText.tr("ui.mundinhos_hud.212b6b7b0d29"), 0.15, 1, 0.05, () -> draft.opacity, v -> draft.opacity = v, HudText.tr("ui.mundinhos_hud.8db71ed28b0f"));
                slider(HudText.tr("ui.mundinhos_hud.22fdbee50ad7"), 0, 24, 1, () -> draft.gap, v -> draft.gap = v, " px");
            }
            case 1 -> {
                options(HudText.tr("ui.mundinhos_hud.b29701c272b0"), HudConfig.Anchor.values(), () -> draft.anchor, value -> draft.anchor = value, HudSettingsScreen::anchorName);
                action(HudText.tr("ui.mundinhos_hud.c5a2ed6f1658"), () -> minecraft.gui.setScreen(new HudPositionScreen(this)));
                slider(HudText.tr("ui.mundinhos_hud.82f835d79579"), -600, 600, 1, () -> draft.offsetX, v -> draft.offsetX = (int) Math.round(v), " px");
                slider(HudText.tr("ui.mundinhos_hud.c37f3ec03f3c"), -400, 400, 1, () -> draft.offsetY, v -> draft.offsetY = (int) Math.round(v), " px");
                action(HudText.tr("ui.mundinhos_hud.d5e2a288144d"), () -> minecraft.gui.setScreen(new HudPositionScreen(this, HudPositionScreen.Mode.ELEMENTS)));
            }
            case 2 -> {
                // Visible parts come first in display order, then hidden parts in enum order, so a
                // part switched on moves to the end of the visible group.
                var all = new ArrayList<>(draft.order);
                for (var part : HudConfig.Part.values()) {
                    if (!all.contains(part)) {
                        all.add(part);
                    }
                }
                for (var part : all) {
                    rows.add(new Row(28, (y, width) -> {
                        // index is read when the row is built and is -1 for hidden parts, which
                        // disables both arrows. The first visible part cannot move up and the last
                        // cannot move down. Each swap marks the preset as "Personalizado".
                        int index = draft.order.indexOf(part);
                        choice((index >= 0 ? "✓ " : "○ ") + partName(part), cx, y, width - 142 - 6, 22,
                                () -> change(() -> setVisible(part, !draft.order.contains(part))), () -> draft.order.contains(part), null);
                        choice(HudText.tr("ui.mundinhos_hud.2eba946b2e1e"), cx + width - 142, y, 82, 22, () -> {
                            selectedPart = part;
                            detail = 3;
                            page = 0;
                            rebuildWidgets();
                        }, null, null);
                        choice("↑", cx + width - 54, y, 24, 22, () -> change(() -> {
                            Collections.swap(draft.order, index, index - 1);
                            draft.preset = "Personalizado";
                        }), null, null).active = index > 0;
                        choice("↓", cx + width - 24, y, 24, 22, () -> change(() -> {
                            Collections.swap(draft.order, index, index + 1);
                            draft.preset = "Personalizado";
                        }), null, null).active = index >= 0 && index < draft.order.size() - 1;
                    }));
                }
            }
            case 3 -> {
                // The part selector passes false for snapshot, so switching parts makes no undo
                // entry and only resets the page and rebuilds.
                options(HudText.tr("ui.mundinhos_hud.1643c59a4b86"), HudConfig.Part.values(), () -> selectedPart, value -> selectedPart = value, HudSettingsScreen::partName, false);
                // style is fetched once per build; since every change and undo rebuilds, it always
                // belongs to the current draft.
                var style = draft.style(selectedPart);
                toggle(HudText.tr("ui.mundinhos_hud.6ae19db6b704"), () -> draft.order.contains(selectedPart), value -> setVisible(selectedPart, value));
                slider(HudText.tr("ui.mundinhos_hud.191411678c57"), 0.5, 3, 0.05, () -> style.scale, v -> style.scale = v, HudText.tr("ui.mundinhos_hud.8db71ed28b0f"));
                slider(HudText.tr("ui.mundinhos_hud.f4c0e8d80911"), 0.5, 2, 0.05, () -> style.textScale, v -> style.textScale = v, HudText.tr("ui.mundinhos_hud.8db71ed28b0f"));
                slider(HudText.tr("ui.mundinhos_hud.587b54248306"), 0.5, 3, 0.05, () -> style.iconScale, v -> style.iconScale = v, HudText.tr("ui.mundinhos_hud.8db71ed28b0f"));
                toggle(HudText.tr("ui.mundinhos_hud.ed4526749a84"), () -> style.free, value -> style.free = value);
                action(HudText.tr("ui.mundinhos_hud.98866d13147c"), () -> minecraft.gui.setScreen(new HudPositionScreen(this, HudPositionScreen.Mode.ELEMENTS)));
                if (style.free) {
                    options(HudText.tr("ui.mundinhos_hud.ad305e80576e"), HudConfig.Anchor.values(), () -> style.anchor, v -> style.anchor = v, HudSettingsScreen::anchorName);
                    slider(HudText.tr("ui.mundinhos_hud.82f835d79579"), -600, 600, 1, () -> style.x, v -> style.x = (int) Math.round(v), " px");
                    slider(HudText.tr("ui.mundinhos_hud.c37f3ec03f3c"), -400, 400, 1, () -> style.y, v -> style.y = (int) Math.round(v), " px");
                }
                // Colour rows fall back to the global text or accent colour when the part has no
                // override. Rule keys take the form part.<PART>.text and part.<PART>.icon.
                color(HudText.tr("ui.mundinhos_hud.7690b067c75c"), "part." + selectedPart + ".text", () -> style.color == null ? draft.textColor : style.color, v -> style.color = v);
                color(HudText.tr("ui.mundinhos_hud.35501ef8881d"), "part." + selectedPart + ".icon", () -> style.iconColor == null ? draft.accentColor : style.iconColor, v -> {
                    style.iconColor = v;
                    style.tint = true;
                });
                // The tint toggle appears only for WORLD with the AUTO, GLOBE or COMPASS icon,
                // DIRECTION in MINECRAFT or RECOVERY style, and TIME in MINECRAFT style. worldTint
                // also serves as the default passed to useIconTint.
                boolean worldTint = selectedPart == HudConfig.Part.WORLD && (draft.icon == HudConfig.Icon.AUTO || draft.icon == HudConfig.Icon.GLOBE);
                boolean applicable = worldTint || (selectedPart == HudConfig.Part.DIRECTION
                        && (draft.compassStyle == HudConfig.CompassStyle.MINECRAFT
                        || draft.compassStyle == HudConfig.CompassStyle.RECOVERY))
                        || (selectedPart == HudConfig.Part.TIME
                        && draft.clockStyle == HudConfig.ClockStyle.MINECRAFT)
                        || (selectedPart == HudConfig.Part.WORLD
                        && draft.icon == HudConfig.Icon.COMPASS);
                if (applicable) {
                    toggle(HudText.tr("ui.mundinhos_hud.33b8bc0fa506"), () -> !draft.useIconTint(selectedPart, worldTint), v -> style.tint = !v);
                }
                // Clears only this part's colour overrides and its colour rules; scale and
                // position stay.
                action(HudText.tr("ui.mundinhos_hud.d30a6454730e"), () -> change(() -> {
                    style.color = null;
                    style.iconColor = null;
                    style.tint = null;
                    draft.colorRules.keySet().removeIf(key -> key.startsWith("part." + selectedPart + "."));
                }));
                // Replaces the whole style with a fresh one and drops this part's rules. For
                // COORDS it also drops every rule whose key starts with coord.
                action(HudText.tr("ui.mundinhos_hud.f1ddd07137e4"), () -> change(() -> {
                    draft.modules.put(selectedPart, new HudConfig.ModuleStyle());
                    draft.colorRules.keySet().removeIf(key -> key.startsWith("part." + selectedPart + ".")
                            || (selectedPart == HudConfig.Part.COORDS && key.startsWith("coord.")));
                }));
            }
            case 4 -> {
                // Profile name field, limited to 48 characters; snapshot false, so typing pushes
                // no checkpoint.
                text(HudText.tr("ui.mundinhos_hud.37d9ccae5472"), () -> profileName, value -> profileName = value, 48, false);
                action(HudText.tr("ui.mundinhos_hud.2ff09b01e48f"), () -> {
                    // Rebuilds after saving so a new profile shows up in the list below.
                    notice = MundinhosClient.STORE.saveProfile(profileName, draft)
                            ? HudText.tr("ui.mundinhos_hud.aa1d8c0edac3", profileName)
                            : HudText.error(MundinhosClient.STORE.error());
                    rebuildWidgets();
                });
                // One row per stored profile, read again from the store on each rebuild.
                for (String name : MundinhosClient.STORE.profiles().keySet()) {
                    rows.add(new Row(28, (y, width) -> {
                        choice(HudText.tr("ui.mundinhos_hud.fb10deed36be", name), cx, y, width - 76, 22, () -> change(() -> {
                            // Loading replaces draft with a normalized copy of the profile inside
                            // change, so it can be undone.
                            draft = ConfigStore.copy(MundinhosClient.STORE.profiles().get(name));
                            draft.normalize();
                            notice = HudText.tr("ui.mundinhos_hud.29e4536620fd");
                        }), null, null).help(HudText.tr("ui.mundinhos_hud.aee56eeee0bf"));
                        // Deletion asks first. Either answer shows this screen again, which runs
                        // init again and refreshes the list.
                        choice(HudText.tr("ui.mundinhos_hud.8b19518ff49b"), cx + width - 70, y, 70, 22, () -> minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
                            if (confirmed) {
                                MundinhosClient.STORE.deleteProfile(name);
                            }
                            minecraft.gui.setScreen(this);
                        }, Component.literal(HudText.tr("ui.mundinhos_hud.fa2aeff6e162")), Component.literal(name))), null, null);
                    }));
                }
            }
            case 5 -> {
                toggle(HudText.tr("ui.mundinhos_hud.a7e34f452fbf"), () -> draft.hideWithDebug, value -> draft.hideWithDebug = value);
                options(HudText.tr("ui.mundinhos_hud.434b6334122a"), HudConfig.Separators.values(), () -> draft.separators, value -> draft.separators = value, value -> switch (value) {
                    case COORDS -> HudText.tr("ui.mundinhos_hud.cc17055762a2");
                    case ALL -> HudText.tr("ui.mundinhos_hud.53b6947f98c5");
                    case NONE -> HudText.tr("ui.mundinhos_hud.e368a5cc450f");
                });
                text(HudText.tr("ui.mundinhos_hud.e443076e6979"), () -> draft.separator, value -> draft.separator = value, 4);
                toggle(HudText.tr("ui.mundinhos_hud.b845a375171b"), () -> draft.detectStructures, value -> draft.detectStructures = value);
                toggle(HudText.tr("ui.mundinhos_hud.8e739e7e7880"), () -> draft.nearbyHints, value -> draft.nearbyHints = value);
                action(HudText.tr("ui.mundinhos_hud.0d8676ecc233"), () -> notice = HudText.tr("ui.mundinhos_hud.4d865f32097b"));
                action(HudText.tr("ui.mundinhos_hud.c9e75183c02d"), () -> change(() -> draft.iconOverrides.clear()));
                // The picker edits only the RGB bits: the getter forces alpha to opaque and the
                // setter keeps the existing alpha byte. A backgroundColor of 0x80112233 with a
                // picked 0xFF445566 gives 0x80445566.
                color(HudText.tr("ui.mundinhos_hud.0d9e3700396a"), "background", () -> draft.backgroundColor | 0xFF000000,
                        v -> draft.backgroundColor = (draft.backgroundColor & 0xFF000000) | (v & 0x00FFFFFF));
                // Opacity slider over the alpha byte. Alpha 0x80 = 128 reads as 128 / 255 ≈ 0.50,
                // and setting 0.5 stores round(127.5) = 128 in the top byte while keeping the RGB
                // bits. For 1.0 the shift gives a negative int with the same bits.
                slider(HudText.tr("ui.mundinhos_hud.4329ca44a3a2"), 0, 1, 0.05,
                        () -> ((draft.backgroundColor >>> 24) & 255) / 255.0, v -> draft.backgroundColor = ((int) Math.round(v * 255) << 24)
                                | (draft.backgroundColor & 0x00FFFFFF), HudText.tr("ui.mundinhos_hud.8db71ed28b0f"));
            }
            default -> {
            }
        }
    }

    /**
     * Shows or hides a part. Before showing it, the method makes sure the part has something to
     * draw: WORLD gets the AUTO icon if it has none, DIRECTION gets its icon if neither icon nor
     * text is on, and TIME or REAL_TIME get their text if neither clock icon nor text is on. A
     * shown part is appended to order, and the preset becomes "Personalizado" only when order
     * actually changes.
     */
    private void setVisible(HudConfig.Part part, boolean visible) {
        if (visible && part == HudConfig.Part.WORLD && draft.icon == HudConfig.Icon.NONE) {
            draft.icon = HudConfig.Icon.AUTO;
        }
        if (visible && part == HudConfig.Part.DIRECTION && !draft.compassIcon && draft.directionText == HudConfig.DirectionText.NONE) {
            draft.compassIcon = true;
        }
        if (visible && part == HudConfig.Part.TIME && !draft.clockIcon && !draft.showTimeText) {
            draft.showTimeText = true;
        }
        if (visible && part == HudConfig.Part.REAL_TIME && !draft.realClockIcon && !draft.showRealTimeText) {
            draft.showRealTimeText = true;
        }
        if (visible && !draft.order.contains(part)) {
            draft.order.add(part);
            draft.preset = "Personalizado";
        }
        if (!visible && draft.order.remove(part)) {
            draft.preset = "Personalizado";
        }
    }

    /**
     * Icon colour for a part. It uses the part's own iconColor if set, otherwise the accent colour
     * resolved under the accent key, and passes the result through the part.<PART>.icon rule. The
     * last argument is 2 for the accent lookup and the part's ordinal for the part lookup.
     */
    private int iconColor(HudConfig.Part part) {
        Integer color = draft.style(part).iconColor;
        long now = MundinhosClient.now();
        return HudColors.resolve(draft, "part." + part + ".icon", color == null ? HudColors.resolve(draft, "accent", draft.accentColor, now, 2) : color, now, part.ordinal());
    }

    /**
     * Alternates the demo place: any value other than biome.desert becomes biome.desert, and
     * biome.desert becomes cave.lush. If the catalog lacks the new key, a second pick runs on it:
     * a missing cave.lush becomes biome.desert and a missing biome.desert becomes
     * biome.lush_caves. The preview then switches at once.
     */
    private void testTransition() {
        demoPlace = demoPlace.equals("biome.desert") ? "cave.lush" : "biome.desert";
        if (!PlaceCatalog.contains(demoPlace)) {
            demoPlace = demoPlace.equals("biome.desert") ? "biome.lush_caves" : "biome.desert";
        }
        preview.changeNow(demoPlace, MundinhosClient.now());
        notice = HudText.tr("ui.mundinhos_hud.41b6f13da3cd");
    }

    /**
     * Returns the live snapshot with the preview overrides, or a demo snapshot for biome.desert
     * when MundinhosClient.SNAPSHOT is null. previewTime replaces the time within the current day:
     * a base of 30500 with previewTime 6000 gives 24000 + 6000 = 30000. Each call builds a new
     * record.
     */
    public HudSnapshot snapshot() {
        HudSnapshot base = MundinhosClient.SNAPSHOT == null ? HudSnapshot.demo("biome.desert") : MundinhosClient.SNAPSHOT;
        long moonStartedAt = previewMoonStart == Long.MIN_VALUE ? base.moonStartedAt() : previewMoonStart;
        return new HudSnapshot(base.x(), base.y(), base.z(), base.yaw(),
                previewTime == null ? base.time() : Math.floorDiv(base.time(), 24_000L) * 24_000L + previewTime,
                base.biome(), base.place(), base.dimension(), base.raining(), moonStartedAt);
    }
    /**
     * Layout from the most recent frame; null until the first render.
     */
    public HudRenderer.Layout previewLayout() { return previewLayout; }

    /**
     * Each frame dims the background and draws the panel and the preview strip, then the widgets,
     * then the queued captions and the footer text.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor drawing, int mouseX, int mouseY, float partialTick) {
        drawing.fill(0, 0, width, height, 0xB0091016);
        drawing.fill(left, top, left + pw, top + ph, 0xFA111A21);
        drawing.outline(left, top, pw, ph, 0xFF35434B);
        drawing.text(font, title, cx, top + 10, 0xFFEDF2F7, false);

        int previewTop = top + (compact ? 48 : 58);
        int previewBottom = top + (compact ? 72 : 106);
        drawing.fill(cx, previewTop, cx + cw, previewBottom, 0xFF202D36);
        HudSnapshot base = snapshot();
        // Preview place precedence: the demo place from testTransition, then the fixed place, then
        // the live place.
        String place = demoPlace.isEmpty() ? draft.fixedPlace.isBlank() ? base.place() : draft.fixedPlace : demoPlace;
        HudSnapshot snapshot = new HudSnapshot(base.x(), base.y(), base.z(), base.yaw(), base.time(), base.biome(),
                place, base.dimension(), base.raining(), base.moonStartedAt());
        // While a demo place is set, the live place is not fed to the preview, so the demo
        // transition plays out.
        if (demoPlace.isEmpty()) preview.update(place, MundinhosClient.now(), 0);
        // Clips the preview to the strip just inside its fill.
        drawing.enableScissor(cx + 4, previewTop + 2, cx + cw - 4, previewBottom - 2);
        previewLayout = MundinhosClient.RENDERER.preview(drawing, draft, snapshot, preview, MundinhosClient.now(), cx + cw / 2, previewY, cw - 16, previewBottom - previewTop - 8);
        drawing.disableScissor();
        super.extractRenderState(drawing, mouseX, mouseY, partialTick);
        // Captions were queued during init, when no drawing context existed. The field is set only
        // around this loop, so they draw on top of the widgets.
        this.drawing = drawing;
        for (Runnable label : labels) label.run();
        this.drawing = null;

        int footer = top + ph - 28;
        // Shows the notice if there is one. Otherwise it shows a per-tab hint, or a single shared
        // hint in compact mode.
        String message = notice.isEmpty()
                ? (compact ? HudText.tr("ui.mundinhos_hud.6bbe9cd00dd2") : switch (tab) {
                    case 0 -> HudText.tr("ui.mundinhos_hud.ca0058a811a9");
                    case 1 -> HudText.tr("ui.mundinhos_hud.b24738c1f876");
                    case 2 -> HudText.tr("ui.mundinhos_hud.82c40ddfee33");
                    case 3 -> HudText.tr("ui.mundinhos_hud.1090dcb840af");
                    default -> HudText.tr("ui.mundinhos_hud.6228f6a90ce1");
                }) : notice;
        // Leaves 155 pixels on the right for the page controls when they exist.
        drawing.text(font, font.plainSubstrByWidth(message, pages.size() > 1 ? cw - 155 : cw), cx, footer - 16, 0xFFB7C3CC, false);
        if (pages.size() > 1) {
            drawing.centeredText(font, (page + 1) + "/" + pages.size(), cx + cw - 72, footer - 19, 0xFFB7C3CC);
        }
        // Hovering a module in the last preview layout shows a tooltip naming its part.
        if (previewLayout != null) {
            for (var entry : previewLayout.modules().entrySet()) {
                if (entry.getValue().contains(mouseX, mouseY)) {
                    drawing.setTooltipForNextFrame(Component.literal(HudText.tr("ui.mundinhos_hud.723caca2b733", partName(entry.getKey()))), mouseX, mouseY);
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first; only left clicks they did not take reach the preview.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (event.button() == 0 && previewLayout != null) {
            for (var entry : previewLayout.modules().entrySet()) {
                // Clicking a module in the preview opens settings detail 3 with that part
                // selected.
                if (entry.getValue().contains(event.x(), event.y())) {
                    selectedPart = entry.getKey();
                    tab = 4;
                    detail = 3;
                    page = 0;
                    notice = HudText.tr("ui.mundinhos_hud.43e89b4e2aff", partName(selectedPart));
                    rebuildWidgets();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records the current draft before an edit and is package-private, so other classes in this
     * package can call it. On the 25th push the oldest entry is dropped, leaving 24.
     */
    void checkpoint() {
        undo.push(ConfigStore.copy(draft));
        while (undo.size() > 24) undo.removeLast();
        if (undoButton != null) undoButton.active = true;
    }

    /**
     * Standard edit path. The checkpoint comes first so undo restores the draft as it was before
     * the edit. Normalize and rebuild follow so dependent rows match the new values. Sliders and
     * text fields call checkpoint directly and skip the rebuild, which would replace the widget
     * being dragged or typed into.
     */
    private void change(Runnable action) {
        checkpoint();
        action.run();
        draft.normalize();
        rebuildWidgets();
    }

    /**
     * Creates a Choice button and registers it with the screen; plain buttons pass null for
     * selected and face.
     */
    private HudWidgets.Choice choice(String label, int x, int y, int width, int height, Runnable action,
                                     BooleanSupplier selected, HudWidgets.Face face) {
        return addRenderableWidget(new HudWidgets.Choice(label, x, y, width, height, action, selected, face));
    }

    /**
     * Queues a full-width button row, 26 high in compact mode and 28 otherwise.
     */
    private void action(String label, Runnable action) {
        rows.add(new Row(compact ? 26 : 28, (y, width) -> choice(label, cx, y, width, 22, action, null, null)));
    }

    /**
     * Queues a strip of sub-tab buttons as a fixed row, shown above the paged rows on every page.
     * More than four labels on a content width under 540 wrap into 3 columns. For example, the six
     * DETAILS labels with cw 500 take 2 lines: height 48, plus 4 when not compact.
     */
    private void subnav(String[] labels, int selected, IntConsumer action) {
        int columns = labels.length > 4 && cw < 540 ? 3 : labels.length;
        int height = ((labels.length + columns - 1) / columns) * 24;
        fixedRows.add(new Row(height + (compact ? 0 : 4), (y, width) -> {
            int cellWidth = (width - (columns - 1) * 4) / columns;
            for (int index = 0; index < labels.length; index++) {
                int current = index;
                choice(labels[index], cx + (index % columns) * (cellWidth + 4), y + (index / columns) * 24, cellWidth, 20,
                        () -> action.accept(current), () -> current == selected, null);
            }
        }));
    }

    /**
     * Queues a caption plus an on/off button on the right, at most 136 wide or a third of the row.
     * A click flips the value read at click time through change.
     */
    private void toggle(String label, BooleanSupplier get, Consumer<Boolean> set) {
        rows.add(new Row(28, (y, width) -> {
            int bw = Math.min(136, width / 3);
            labels.add(() -> drawing.text(font, font.plainSubstrByWidth(label, width - bw - 12), cx, y + 7, 0xFFEDF2F7, false));
            choice(get.getAsBoolean() ? HudText.tr("ui.mundinhos_hud.8cf2cd5fce58") : HudText.tr("ui.mundinhos_hud.20324fbd274a"), cx + width - bw, y, bw, 22,
                    () -> change(() -> set.accept(!get.getAsBoolean())), get, null).help(label);
        }));
    }

    private <T> void options(String label, T[] values, Supplier<T> get, Consumer<T> set, Function<T, String> name) {
        options(label, values, get, set, name, true);
    }

    /**
     * Queues rows of at most four choice buttons; only the first row carries the 15-pixel caption
     * header. Seven anchors give rows of 4 and 3 with heights 39 and 24. Clicking the current
     * value does nothing. Otherwise snapshot true goes through change, while false applies the
     * value directly, resets the page and rebuilds without an undo entry or normalize.
     */
    private <T> void options(String label, T[] values, Supplier<T> get, Consumer<T> set, Function<T, String> name, boolean snapshot) {
        int columns = values.length > 4 ? Math.min(4, values.length) : values.length;
        for (int index = 0; index < values.length; index += columns) {
            int start = index;
            int header = start == 0 ? 15 : 0;
            rows.add(new Row(header + 24, (y, width) -> {
                if (header > 0) {
                    labels.add(() -> drawing.text(font, label, cx, y + 1, 0xFFB7C3CC, false));
                }
                int cellWidth = (width - (columns - 1) * 4) / columns;
                for (int column = start; column < Math.min(values.length, start + columns); column++) {
                    T value = values[column];
                    choice(name.apply(value), cx + (column - start) * (cellWidth + 4), y + header, cellWidth, 20, () -> {
                        if (Objects.equals(get.get(), value)) {
                            return;
                        }
                        if (snapshot) {
                            change(() -> set.accept(value));
                        } else {
                            set.accept(value);
                            page = 0;
                            rebuildWidgets();
                        }
                    }, () -> Objects.equals(get.get(), value), null).help(name.apply(value));
                }
            }));
        }
    }

    /**
     * Queues a caption and a slider from min to max in steps of step, with the widget at most 240
     * wide or half the row. The widget's own value is the 0 to 1 position.
     */
    private void slider(String label, double min, double max, double step, DoubleSupplier get, DoubleConsumer set, String suffix) {
        rows.add(new Row(28, (y, width) -> {
            int bw = Math.min(240, width / 2);
            labels.add(() -> drawing.text(font, font.plainSubstrByWidth(label, width - bw - 12), cx, y + 7, 0xFFEDF2F7, false));
            addRenderableWidget(new AbstractSliderButton(cx + width - bw, y, bw, 22, Component.empty(),
                    Math.clamp((get.getAsDouble() - min) / (max - min), 0.0, 1.0)) {
                // True once this interaction has pushed a checkpoint. It is cleared at each click,
                // release and key press, so a drag or key step records one undo entry rather than
                // one per value.
                private boolean saved;

                {
                    updateMessage();
                }

                @Override
                protected void updateMessage() {
                    // Whole-number steps show no decimals and finer steps show two, formatted with
                    // Locale.ROOT so the decimal point stays a dot.
                    setMessage(Component.literal(String.format(Locale.ROOT, step >= 1 ? "%.0f" : "%.2f", get.getAsDouble()) + suffix));
                }

                @Override
                protected MutableComponent createNarrationMessage() {
                    return Component.literal(label + ": ").append(super.createNarrationMessage());
                }

                @Override
                public void onClick(MouseButtonEvent event, boolean doubleClick) {
                    saved = false;
                    super.onClick(event, doubleClick);
                }

                @Override
                public void onRelease(MouseButtonEvent event) {
                    super.onRelease(event);
                    saved = false;
                }

                @Override
                public boolean keyPressed(KeyEvent event) {
                    saved = false;
                    return super.keyPressed(event);
                }

                @Override
                protected void applyValue() {
                    // Snaps to the step grid: min 0.4, max 3, step 0.05 and position 0.5 give 0.4
                    // + 1.3 = 1.7, which rounds to 34 steps = 1.7. Unchanged values return early
                    // so no checkpoint is pushed.
                    double next = Math.clamp(Math.round((min + value * (max - min)) / step) * step, min, max);
                    if (Double.compare(next, get.getAsDouble()) == 0) return;
                    if (!saved) {
                        checkpoint();
                        saved = true;
                    }
                    // The setter runs outside change, so draft is updated in place while dragging,
                    // with no normalize and no rebuild.
                    set.accept(next);
                }

                @Override
                public void extractWidgetRenderState(GuiGraphicsExtractor drawing, int mouseX, int mouseY, float partialTick) {
                    int x = getX();
                    int y = getY();
                    int wd = getWidth();
                    drawing.fill(x, y, x + wd, y + 22, 0xFF1B252C);
                    // Custom look: a dark box, a blue bar along the bottom in proportion to the
                    // position, and a brighter outline when focused.
                    drawing.fill(x + 1, y + 18, x + 1 + (int) ((wd - 2) * value), y + 21, HudConfig.BLUE);
                    drawing.outline(x, y, wd, 22, isFocused() ? 0xFFEDF2F7 : 0xFF35434B);
                    drawing.centeredText(font, getMessage(), x + wd / 2, y + 6, 0xFFEDF2F7);
                }
            });
        }));
    }

    private void text(String label, Supplier<String> get, Consumer<String> set, int max) {
        text(label, get, set, max, true);
    }

    /**
     * Queues a caption and a text field with a character limit. With snapshot true, the first real
     * edit during the field's lifetime pushes one checkpoint and later keystrokes do not, until a
     * rebuild creates a new field.
     */
    private void text(String label, Supplier<String> get, Consumer<String> set, int max, boolean snapshot) {
        rows.add(new Row(28, (y, width) -> {
            int bw = Math.min(200, width / 2);
            EditBox box = new EditBox(font, cx + width - bw, y, bw, 22, Component.literal(label));
            box.setMaxLength(max);
            // The value is set before the responder is attached, and the responder also ignores
            // text equal to the current value.
            box.setValue(get.get());
            // Single-element array, so the lambda can flip a flag it captured by value.
            final boolean[] dirtied = {false};
            box.setResponder(value -> {
                if (Objects.equals(get.get(), value)) return;
                if (snapshot && !dirtied[0]) {
                    checkpoint();
                    dirtied[0] = true;
                }
                set.accept(value);
            });
            addRenderableWidget(box);
            labels.add(() -> drawing.text(font, font.plainSubstrByWidth(label, width - bw - 12), cx, y + 7, 0xFFEDF2F7, false));
        }));
    }

    /**
     * Queues a caption and a colour button whose face shows a swatch resolved through any colour
     * rule for key. The button opens HudColorScreen with the current colour and rule, and its
     * result is applied through change.
     */
    private void color(String label, String key, IntSupplier get, IntConsumer set) {
        rows.add(new Row(28, (y, width) -> {
            int bw = Math.min(160, width / 2);
            labels.add(() -> drawing.text(font, font.plainSubstrByWidth(label, width - bw - 12), cx, y + 7, 0xFFEDF2F7, false));
            choice(HudText.tr("ui.mundinhos_hud.ccef2dfa4b18"), cx + width - bw, y, bw, 22, () -> minecraft.gui.setScreen(
                    new HudColorScreen(this, label, get.getAsInt(), draft.colorRules.get(key), rule -> change(() -> {
                        // A null result clears the rule. For part. keys it also clears the
                        // matching style override, found from the key's middle segment:
                        // part.WORLD.icon gives WORLD and, since it does not end in .text, clears
                        // iconColor and tint.
                        if (rule == null) {
                            draft.colorRules.remove(key);
                            if (key.startsWith("part.")) {
                                var style = draft.style(HudConfig.Part.valueOf(key.split("\\.")[1]));
                                if (key.endsWith(".text")) style.color = null;
                                else {
                                    style.iconColor = null;
                                    style.tint = null;
                                }
                            }
                        } else if (rule.mode() == HudColors.Mode.SOLID) {
                            // A SOLID rule is stored as a plain colour. Other modes keep the rule
                            // in colorRules and write the current value back.
                            draft.colorRules.remove(key);
                            set.accept(rule.color());
                        } else {
                            draft.colorRules.put(key, rule);
                            set.accept(get.getAsInt());
                        }
                    })))
                    , null, (d, x, py, pw, ph, selected) -> {
                        d.fill(x + 7, py + 6, x + 17, py + 16, HudColors.resolve(draft, key, get.getAsInt(), MundinhosClient.now(), 0));
                        d.text(font, HudText.tr("ui.mundinhos_hud.ccef2dfa4b18"), x + 24, py + 7, 0xFFEDF2F7, false);
                    });
        }));
    }

    /**
     * Queues a caption row with one button per moon style in a group on the right, at most 280
     * wide or two thirds of the row. Each button's x comes from its style's ordinal. Picking the
     * current style does nothing.
     */
    private void moonChoices() {
        rows.add(new Row(28, (y, width) -> {
            int group = Math.min(280, width * 2 / 3);
            int cell = (group - 6) / 2;
            labels.add(() -> drawing.text(font, HudText.tr("ui.mundinhos_hud.56a8811ee922"), cx, y + 7, 0xFFEDF2F7, false));
            for (HudConfig.MoonStyle style : HudConfig.MoonStyle.values()) {
                String name = style == HudConfig.MoonStyle.SQUARE ? HudText.tr("ui.mundinhos_hud.f1fd453f0225") : HudText.tr("ui.mundinhos_hud.6b858b1beb63");
                choice(name, cx + width - group + style.ordinal() * (cell + 6), y, cell, 22, () -> {
                    if (draft.moonStyle != style) change(() -> draft.moonStyle = style);
                }, () -> draft.moonStyle == style, (d, x, py, pw, ph, selected) -> {
                    HudIcons.draw(d, "MOON", x + 5, py + 4, 14, 0xFFFFFFFF, 0F, snapshot().time(), style);
                    d.text(font, name, x + 25, py + 7, 0xFFEDF2F7, false);
                    if (selected) d.text(font, "✓", x + pw - 12, py + 6, HudConfig.BLUE, false);
                }).help(HudText.tr("ui.mundinhos_hud.837b6219f818"));
            }
        }));
    }

    /**
     * Queues icon cards, 4 per row when cw is at least 500 and 3 otherwise; tint picks the WORLD
     * or the COORDS part for colour and tint rule.
     */
    private void iconChoices(HudConfig.Icon[] values, Supplier<HudConfig.Icon> get, Consumer<HudConfig.Icon> set, boolean tint) {
        int columns = cw >= 500 ? 4 : 3;
        int height = compact ? 39 : 47;
        for (int index = 0; index < values.length; index += columns) {
            int start = index;
            rows.add(new Row(height + 5, (y, width) -> {
                int cellWidth = (width - (columns - 1) * 6) / columns;
                for (int column = start; column < Math.min(values.length, start + columns); column++) {
                    HudConfig.Icon value = values[column];
                    choice(iconName(value), cx + (column - start) * (cellWidth + 6), y, cellWidth, height, () -> change(() -> set.accept(value)),
                            () -> get.get() == value, (d, px, py, pw, ph, selected) -> {
                                int size = compact ? 18 : 23;
                                int ix = px + pw / 2 - size / 2;
                                HudConfig.Part tintPart = tint ? HudConfig.Part.WORLD : HudConfig.Part.COORDS;
                                int color = iconColor(tintPart);
                                // AUTO and GLOBE draw a 32-pixel place texture scaled down; size
                                // 23 gives a scale of 23 / 32 = 0.71875. GLOBE uses
                                // default.overworld and AUTO the current place. The texture is
                                // tinted only when useIconTint, with default true, allows it.
                                if (value == HudConfig.Icon.AUTO || value == HudConfig.Icon.GLOBE) {
                                    String place = value == HudConfig.Icon.GLOBE ? "default.overworld" : snapshot().place();
                                    d.pose().pushMatrix();
                                    d.pose().translate(ix, py + 5);
                                    d.pose().scale(size / 32F, size / 32F);
                                    d.blit(RenderPipelines.GUI_TEXTURED, PlaceCatalog.texture(place), 0, 0, 0, 0, 32, 32, 32, 32,
                                            draft.useIconTint(tintPart, true) ? color : 0xFFFFFFFF);
                                    d.pose().popMatrix();
                                } else if (value == HudConfig.Icon.NONE) {
                                    d.centeredText(font, "—", px + pw / 2, py + 10, 0xFFB7C3CC);
                                } else if (value == HudConfig.Icon.COMPASS) {
                                    HudIcons.compass(d, draft.compassStyle, draft.pointerTarget, ix, py + 5, size, color, snapshot().yaw(), draft.useIconTint(tintPart, false));
                                } else {
                                    HudIcons.draw(d, value.name(), ix, py + 5, size, color, snapshot().yaw(), snapshot().time());
                                }
                                d.centeredText(font, font.plainSubstrByWidth(iconName(value), pw - 12), px + pw / 2, py + ph - 12, 0xFFEDF2F7);
                                if (selected) d.text(font, "✓", px + pw - 12, py + 4, HudConfig.BLUE, false);
                            }).help(value == HudConfig.Icon.AUTO ? HudText.tr("ui.mundinhos_hud.2e8502d11da9") : iconName(value));
                }
            }));
        }
    }

    /**
     * Queues option cards drawn through an Instrument. When cw is at least 500 all values share
     * one row, otherwise up to 3 per row.
     */
    private <T> void instrumentCards(List<T> values, Supplier<T> get, Consumer<T> set,
                                     Function<T, String> name, Instrument<T> draw) {
        int columns = cw >= 500 ? values.size() : Math.min(3, values.size());
        int height = compact ? 39 : 47;
        for (int index = 0; index < values.size(); index += columns) {
            int start = index;
            rows.add(new Row(height + 5, (y, width) -> {
                int cellWidth = (width - (columns - 1) * 6) / columns;
                for (int column = start; column < Math.min(values.size(), start + columns); column++) {
                    T value = values.get(column);
                    choice(name.apply(value), cx + (column - start) * (cellWidth + 6), y, cellWidth, height,
                            () -> change(() -> set.accept(value)), () -> Objects.equals(get.get(), value), (d, px, py, pw, ph, selected) -> {
                                draw.draw(d, value, px + pw / 2 - 10, py + 4, 20);
                                d.centeredText(font, font.plainSubstrByWidth(name.apply(value), pw - 12), px + pw / 2, py + ph - 12, 0xFFEDF2F7);
                                if (selected) d.text(font, "✓", px + pw - 12, py + 4, HudConfig.BLUE, false);
                            }).help(name.apply(value));
                }
            }));
        }
    }

    /**
     * Caption for a part, used in the part list, the part selector, notices and the preview
     * tooltip. The switch has no default, so a new Part constant fails to compile until it gets a
     * case.
     */
    public static String partName(HudConfig.Part part) {
        return switch (part) {
            case COORDS -> HudText.tr("ui.mundinhos_hud.b1fd9aa859e0");
            case DAY -> HudText.tr("ui.mundinhos_hud.8ed570950d83");
            case WORLD -> HudText.tr("ui.mundinhos_hud.0d2b7ca65666");
            case WEATHER -> HudText.tr("ui.mundinhos_hud.15c4be80acae");
            case TIME -> HudText.tr("ui.mundinhos_hud.72b4a6abb511");
            case REAL_TIME -> HudText.tr("ui.mundinhos_hud.ed7855a936ec");
            case DIRECTION -> HudText.tr("ui.mundinhos_hud.e26da3c3a7dc");
            case PLACE -> HudText.tr("ui.mundinhos_hud.85110d4c6e92");
        };
    }

    /**
     * Caption for each coordinate format; an exhaustive enum switch like the others.
     */
    private static String formatName(HudConfig.Coords format) {
        return switch (format) {
            case NUMBERS -> HudText.tr("ui.mundinhos_hud.b068d789ec21");
            case XYZ -> HudText.tr("ui.mundinhos_hud.b48119fa1812");
            case EACH -> HudText.tr("ui.mundinhos_hud.8bf8741bcfe1");
            case SUFFIX -> HudText.tr("ui.mundinhos_hud.c98a251b314c");
        };
    }

    /**
     * Caption for each icon, used on the cards and as their help text except for AUTO.
     */
    private static String iconName(HudConfig.Icon icon) {
        return switch (icon) {
            case AUTO -> HudText.tr("ui.mundinhos_hud.b803f24d52ed");
            case GLOBE -> HudText.tr("ui.mundinhos_hud.2b676f7a4ce6");
            case PIN -> HudText.tr("ui.mundinhos_hud.ac2c6a98a5ad");
            case PIN_OUTLINE -> HudText.tr("ui.mundinhos_hud.8185e1c34543");
            case FLAG -> HudText.tr("ui.mundinhos_hud.3563d262a361");
            case CROSSHAIR -> HudText.tr("ui.mundinhos_hud.a3648084bc92");
            case COMPASS -> HudText.tr("ui.mundinhos_hud.e26da3c3a7dc");
            case NONE -> HudText.tr("ui.mundinhos_hud.496a53a0f11e");
        };
    }
    /**
     * MINECRAFT is a fixed literal and is not translated; the other styles are.
     */
    private static String compassName(HudConfig.CompassStyle style) {
        return switch (style) {
            case MINECRAFT -> "Minecraft";
            case RECOVERY -> HudText.tr("ui.mundinhos_hud.8f3f89284cdb");
            case ROUND -> HudText.tr("ui.mundinhos_hud.6b858b1beb63");
            case NEEDLE -> HudText.tr("ui.mundinhos_hud.319ebca47e44");
            case CHEVRON -> HudText.tr("ui.mundinhos_hud.d06fea30336c");
        };
    }
    /**
     * Same pattern for clock styles, with MINECRAFT left untranslated.
     */
    private static String clockName(HudConfig.ClockStyle style) {
        return switch (style) {
            case MINECRAFT -> "Minecraft";
            case ROUND -> HudText.tr("ui.mundinhos_hud.c4f828746ee5");
            case SQUARE -> HudText.tr("ui.mundinhos_hud.cb0a64bafea0");
            case DIGITAL -> HudText.tr("ui.mundinhos_hud.42be1f53d688");
        };
    }
    /**
     * Caption for each anchor, shared by the global anchor row and the per-part anchor row.
     */
    private static String anchorName(HudConfig.Anchor anchor) {
        return switch (anchor) {
            case HOTBAR -> HudText.tr("ui.mundinhos_hud.833289b91274");
            case TOP_LEFT -> HudText.tr("ui.mundinhos_hud.8d4867ab6cf9");
            case TOP_CENTER -> HudText.tr("ui.mundinhos_hud.797a19ede065");
            case TOP_RIGHT -> HudText.tr("ui.mundinhos_hud.f439da3636dc");
            case BOTTOM_LEFT -> HudText.tr("ui.mundinhos_hud.17fce8346251");
            case BOTTOM_RIGHT -> HudText.tr("ui.mundinhos_hud.b8917081f530");
            case FREE -> HudText.tr("ui.mundinhos_hud.81411148dc9c");
        };
    }

    /**
     * Help text matched on the preset's stored name; any name not listed, such as "Original", gets
     * the default text.
     */
    private static String modelHelp(String name) {
        return switch (name) {
            case "Compacto" -> HudText.tr("ui.mundinhos_hud.824f57a0b29a");
            case "Explorador" -> HudText.tr("ui.mundinhos_hud.2581fce4900f");
            case "Instrumentos" -> HudText.tr("ui.mundinhos_hud.9a64561c8b4e");
            case "Dois horários" -> HudText.tr("ui.mundinhos_hud.2bbe603160ae");
            case "Minimalista" -> HudText.tr("ui.mundinhos_hud.9a05094239ae");
            default -> HudText.tr("ui.mundinhos_hud.889b42ea4d80");
        };
    }

    /**
     * Public caption for each place transition motion.
     */
    public static String motionName(HudConfig.Motion value) {
        return switch (value) {
            case COIN -> HudText.tr("ui.mundinhos_hud.30dab3487328");
            case FLIP -> HudText.tr("ui.mundinhos_hud.82cc3fa29df7");
            case FADE -> HudText.tr("ui.mundinhos_hud.cf97a237154d");
            case CROSSFADE -> HudText.tr("ui.mundinhos_hud.962adf0973fd");
            case POP -> HudText.tr("ui.mundinhos_hud.b73999eafb1a");
            case SLIDE -> HudText.tr("ui.mundinhos_hud.f63f4efb7de9");
            case TILT -> HudText.tr("ui.mundinhos_hud.eb92d353a58f");
            case NONE -> HudText.tr("ui.mundinhos_hud.4f17bb5b3e6a");
        };
    }

    /**
     * Short description per motion, shown on the card and in its help text.
     */
    private static String motionHelp(HudConfig.Motion value) {
        return switch (value) {
            case COIN -> HudText.tr("ui.mundinhos_hud.6a182b0c36e9");
            case FLIP -> HudText.tr("ui.mundinhos_hud.a0090cd870f9");
            case FADE -> HudText.tr("ui.mundinhos_hud.e5f7453a3681");
            case CROSSFADE -> HudText.tr("ui.mundinhos_hud.db46f4af6167");
            case POP -> HudText.tr("ui.mundinhos_hud.f982bad84c4c");
            case SLIDE -> HudText.tr("ui.mundinhos_hud.c14321ad4964");
            case TILT -> HudText.tr("ui.mundinhos_hud.5b3a29d9ae22");
            case NONE -> HudText.tr("ui.mundinhos_hud.8695a82d21d7");
        };
    }

    /**
     * Used by the close button and by the framework's close key; returns to parent without calling
     * STORE.save.
     */
    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
