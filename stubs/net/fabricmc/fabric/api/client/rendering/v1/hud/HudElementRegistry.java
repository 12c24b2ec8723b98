// Stand-in for Fabric API's HUD element registry: the HUD layers in drawing order, vanilla ones first.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Map.Entry<Identifier, HudElement>> ELEMENTS = new ArrayList<>();

    static { reset(); }

    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        int index = ELEMENTS.indexOf(ELEMENTS.stream().filter(entry -> entry.getKey().equals(before)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No HUD element " + before)));
        ELEMENTS.add(index, Map.entry(id, element));
    }

    public static List<HudElement> elements() { return ELEMENTS.stream().map(Map.Entry::getValue).toList(); }

    /** A new game start has only the vanilla layers. */
    public static void reset() {
        ELEMENTS.clear();
        ELEMENTS.add(Map.entry(VanillaHudElements.OVERLAY_MESSAGE,
                (graphics, delta) -> Minecraft.getInstance().gui.hud.extractOverlayMessage(graphics)));
        // The chat layer draws nothing here, unlike the game, whose chat layer draws the chat.
        ELEMENTS.add(Map.entry(VanillaHudElements.CHAT, (graphics, delta) -> {}));
    }

    private HudElementRegistry() {}
}
