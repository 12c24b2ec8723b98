// Stand-in for the game's pause menu: one button back to the game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    /**
     * The flag is ignored here, whereas the game shows no menu buttons when it is false.
     */
    public PauseScreen(boolean showPauseMenu) { super(Component.literal("Game Menu")); }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), button -> minecraft.gui.setScreen(null))
                .bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
    }
}
