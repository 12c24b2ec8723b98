// Stand-in for the game's GUI: the open screen, the HUD, and what one frame draws.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private final int width;
    private final int height;
    private Screen screen;

    public Gui(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
    }

    public Screen screen() { return screen; }

    public int width() { return width; }

    public int height() { return height; }

    /** The old screen is removed, and the new one is initialised at the window's GUI size. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(minecraft, width, height);
    }

    /** HUD layers are drawn while a level is shown, then the open screen on top. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (minecraft.level != null) {
            for (HudElement element : HudElementRegistry.elements()) element.extractRenderState(graphics, delta);
        }
        if (screen != null) screen.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
