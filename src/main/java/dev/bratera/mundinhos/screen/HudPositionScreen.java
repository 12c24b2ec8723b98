package dev.bratera.mundinhos.screen;

import dev.bratera.mundinhos.HudRenderer;
import dev.bratera.mundinhos.HudText;
import dev.bratera.mundinhos.MundinhosClient;
import dev.bratera.mundinhos.core.HudConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Moves the HUD, its coordinate axes or its parts by dragging them where the HUD really stands. It
 * edits the settings screen's draft; nothing is saved here.
 */
public final class HudPositionScreen extends Screen {
    /**
     * HUD moves the whole HUD's offset, AXES moves one coordinate axis, ELEMENTS moves one part
     * and makes it free.
     */
    public enum Mode { HUD, AXES, ELEMENTS }

    private final HudSettingsScreen parent;
    private final Mode mode;
    /**
     * Refreshed on every frame; until the first frame it is null, so there is nothing to grab and
     * clicks fall through.
     */
    private HudRenderer.Layout layout;
    /** The grabbed axis or part name, or "" for the whole HUD; null while nothing is held. */
    private String held;
    /**
     * Drags are applied as the start value plus the total pointer movement since the press, not as
     * per-event deltas, so rounding never builds up.
     */
    private double pressX;
    private double pressY;
    private int startX;
    private int startY;
    /**
     * Set by the first drag event, so a click without movement takes no undo step and does not
     * normalize.
     */
    private boolean moved;

    public HudPositionScreen(HudSettingsScreen parent) {
        this(parent, Mode.HUD);
    }

    public HudPositionScreen(HudSettingsScreen parent, Mode mode) {
        super(parent.getTitle());
        this.parent = parent;
        this.mode = mode;
    }

    @Override
    protected void init() {
        clearWidgets();
        addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.59dc926760d0"), width / 2 - 50, height - 28, 100, 22, this::onClose, null, null));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The HUD element itself is hidden under editor screens, so the draft is drawn in its place.
        layout = MundinhosClient.RENDERER.render(graphics, parent.draft, parent.snapshot(), null, MundinhosClient.now(), null, null, 0);
        for (var target : targets().entrySet()) {
            HudRenderer.Rect rect = target.getValue();
            // In ELEMENTS mode, the part picked in the settings screen stays highlighted even
            // while nothing is held.
            boolean active = target.getKey().equals(held) || mode == Mode.ELEMENTS && target.getKey().equals(parent.selectedPart.name());
            graphics.outline((int) rect.x() - 1, (int) rect.y() - 1, (int) Math.ceil(rect.width()) + 2,
                    (int) Math.ceil(rect.height()) + 2, active ? HudConfig.BLUE : 0xFF35434B);
        }
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** What can be grabbed in this mode, by name. */
    private Map<String, HudRenderer.Rect> targets() {
        if (layout == null) return Map.of();
        return switch (mode) {
            // The whole HUD is a single target under the empty name.
            case HUD -> Map.of("", layout.all());
            case AXES -> layout.axes();
            case ELEMENTS -> {
                var parts = new LinkedHashMap<String, HudRenderer.Rect>();
                // Keys are enum names, so the held name can be turned back into a part with
                // Part.valueOf.
                layout.modules().forEach((part, rect) -> parts.put(part.name(), rect));
                yield parts;
            }
        };
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so the button wins over a target beneath it.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (event.button() != 0) return false;
        // The first target containing the pointer, in the map's order, is the one grabbed.
        for (var target : targets().entrySet()) {
            if (!target.getValue().contains(event.x(), event.y())) continue;
            held = target.getKey();
            pressX = event.x();
            pressY = event.y();
            moved = false;
            // Grabbing a part also selects it in the settings screen.
            if (mode == Mode.ELEMENTS) parent.selectedPart = HudConfig.Part.valueOf(held);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (held == null) return super.mouseDragged(event, dragX, dragY);
        HudConfig draft = parent.draft;
        if (!moved) {
            // One undo step per gesture, taken before its first change.
            parent.checkpoint();
            moved = true;
            start(draft);
        }
        // Total movement since the press: if the start is 10 and the pointer has moved 7.6, the
        // value becomes 18.
        double dx = event.x() - pressX;
        double dy = event.y() - pressY;
        switch (mode) {
            case HUD -> {
                draft.offsetX = startX + (int) Math.round(dx);
                draft.offsetY = startY + (int) Math.round(dy);
            }
            case AXES -> {
                // Axis offsets are in the coordinates part's own units.
                double scale = layout.moduleScales().getOrDefault(HudConfig.Part.COORDS, 1.0);
                // Dragging any axis switches the whole axis layout to INDEPENDENT.
                draft.axisLayout = HudConfig.AxisLayout.INDEPENDENT;
                draft.axisOffsets.put(held, new int[]{startX + (int) Math.round(dx / scale), startY + (int) Math.round(dy / scale)});
            }
            case ELEMENTS -> {
                var style = draft.style(HudConfig.Part.valueOf(held));
                style.x = startX + (int) Math.round(dx);
                style.y = startY + (int) Math.round(dy);
            }
        }
        return true;
    }

    /** Takes the values the drag moves from; a part that is not free yet becomes free where it stood. */
    private void start(HudConfig draft) {
        switch (mode) {
            case HUD -> {
                startX = draft.offsetX;
                startY = draft.offsetY;
            }
            case AXES -> {
                // An axis with no stored offset starts from 0, 0.
                int[] offset = draft.axisOffsets.getOrDefault(held, new int[]{0, 0});
                startX = offset[0];
                startY = offset[1];
            }
            case ELEMENTS -> {
                var style = draft.style(HudConfig.Part.valueOf(held));
                if (!style.free) {
                    // A FREE anchor places a part 4 px from the top left corner, plus its offset.
                    HudRenderer.Rect rect = layout.modules().get(HudConfig.Part.valueOf(held));
                    style.free = true;
                    style.anchor = HudConfig.Anchor.FREE;
                    // A part drawn at x 50.4 gets x = 46, so it stays where it was.
                    style.x = (int) Math.round(rect.x()) - 4;
                    style.y = (int) Math.round(rect.y()) - 4;
                }
                startX = style.x;
                startY = style.y;
            }
        }
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (held == null) return super.mouseReleased(event);
        // The draft is normalized only after something actually moved.
        if (moved) parent.draft.normalize();
        held = null;
        return true;
    }

    @Override
    public void onClose() {
        // Returns to the settings screen, which still holds the edited draft.
        minecraft.gui.setScreen(parent);
    }
}
