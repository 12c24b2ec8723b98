// Stand-in for Fabric API's screen events; Screen.init fires AFTER_INIT.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Only AFTER_INIT, unlike Fabric API, which has more.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>();

    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    private ScreenEvents() {}
}
