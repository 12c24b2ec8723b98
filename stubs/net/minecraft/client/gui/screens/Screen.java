// Stand-in for the game's screen: its widgets, and the dispatch of clicks, drags, releases, keys and typing to them.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private AbstractWidget dragging;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Called by Gui.setScreen; Fabric's AFTER_INIT follows the screen's own init. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
        for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners())
            listener.afterInit(minecraft, this, width, height);
    }

    protected void init() {}

    public void removed() {}

    /** The live widget list, in drawing and click order. */
    public List<AbstractWidget> children() { return widgets; }

    protected void clearWidgets() {
        widgets.clear();
        focused = null;
        dragging = null;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : List.copyOf(widgets)) widget.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** The first widget that takes the click gets the focus and, while it stays on screen, the drag. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (!widget.mouseClicked(event, doubleClick)) continue;
            if (widgets.contains(widget)) {
                setFocused(widget);
                dragging = widget;
            }
            return true;
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragging != null && dragging.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        AbstractWidget released = dragging;
        dragging = null;
        return released != null && released.mouseReleased(event);
    }

    /**
     * Escape always closes here; the game closes only when shouldCloseOnEsc allows it, and also
     * moves focus with Tab and the arrow keys.
     */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(char character) { return focused != null && focused.charTyped(character); }

    public void onClose() { minecraft.gui.setScreen(null); }

    private void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        widget.setFocused(true);
    }
}
