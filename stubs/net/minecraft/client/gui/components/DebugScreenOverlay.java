// Stand-in for the game's F3 debug overlay.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() { return shown; }

    public void toggleOverlay() { shown = !shown; }
}
