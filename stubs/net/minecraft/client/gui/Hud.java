// Stand-in for the game's HUD state: F1 hides it, and an action-bar (overlay) message counts down each tick.
// It implements the mod's HudAccessor directly: that stands in for the accessor mixin which Fabric applies
// from the mod's mundinhos_hud.mixins.json.
package net.minecraft.client.gui;

import dev.bratera.mundinhos.mixin.HudAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Hud implements HudAccessor {
    private boolean hidden;
    private Component overlayMessage = Component.empty();
    private int overlayMessageTime;

    public boolean isHidden() { return hidden; }

    public void toggleHidden() { hidden = !hidden; }

    public void setOverlayMessage(Component message) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    public void tick() {
        if (overlayMessageTime > 0) overlayMessageTime--;
    }

    /**
     * The message is drawn at full opacity to the end, whereas the game fades it out over its last
     * ticks.
     */
    public void extractOverlayMessage(GuiGraphicsExtractor graphics) {
        if (hidden || overlayMessageTime <= 0) return;
        graphics.centeredText(Minecraft.getInstance().font, overlayMessage, graphics.guiWidth() / 2,
                graphics.guiHeight() - 68, 0xFFFFFFFF);
    }

    @Override
    public int mundinhos$overlayTicks() { return overlayMessageTime; }
}
