/*
 * Client entry point: it opens the config store and loads the place catalog, then registers key
 * mappings, a per-tick sampler, a HUD element drawn before chat and a pause-menu button. Each tick
 * samples the world into the shared static SNAPSHOT, stamps the moon start on it and advances the
 * shared place TRANSITION, while the render callback only draws that snapshot. STORE is assigned
 * before any callback is registered, and now() supplies the one millisecond clock used by both
 * paths.
 */
package dev.bratera.mundinhos;

import com.mojang.blaze3d.platform.InputConstants;

import dev.bratera.mundinhos.core.ConfigStore;
import dev.bratera.mundinhos.core.HudConfig;
import dev.bratera.mundinhos.core.MoonEntrance;
import dev.bratera.mundinhos.core.PlaceTransition;
import dev.bratera.mundinhos.mixin.HudAccessor;
import dev.bratera.mundinhos.screen.CoordinateColorScreen;
import dev.bratera.mundinhos.screen.HudColorScreen;
import dev.bratera.mundinhos.screen.HudPositionScreen;
import dev.bratera.mundinhos.screen.HudSettingsScreen;
import dev.bratera.mundinhos.screen.WorldPickerScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class MundinhosClient implements ClientModInitializer {
    public static final HudRenderer RENDERER = new HudRenderer();
    public static final PlaceTransition TRANSITION = new PlaceTransition();
    /**
     * Null until onInitializeClient runs.
     */
    public static ConfigStore STORE;
    /**
     * Latest sampled frame, null while the HUD is hidden or no player and level are present.
     */
    public static HudSnapshot SNAPSHOT;

    private final PlaceDetector detector = new PlaceDetector();
    private final MoonEntrance moonEntrance = new MoonEntrance();
    private String dimension = "";
    /**
     * Compared by reference with the current network connection to notice when a different
     * connection appears.
     */
    private Object connection;

    @Override
    public void onInitializeClient() {
        STORE = new ConfigStore(FabricLoader.getInstance().getConfigDir().resolve("mundinhos-hud.json"));
        PlaceCatalog.load();
        KeyMapping.Category controls = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("mundinhos_hud", "controls"));
        KeyMapping settings = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.mundinhos_hud.settings", InputConstants.Type.KEYBOARD,
                InputConstants.KEY_BACKSPACE, controls));
        // Unbound by default.
        KeyMapping toggle = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.mundinhos_hud.toggle", InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(), controls));

        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            // The loops drain every press queued since the last tick.
            while (settings.consumeClick())
                minecraft.gui.setScreen(new HudSettingsScreen(minecraft.gui.screen()));
            while (toggle.consumeClick()) {
                // Each press flips enabled on a copy of the current config and saves that copy.
                var config = ConfigStore.copy(STORE.current());
                config.enabled = !config.enabled;
                STORE.save(config);
            }

            HudConfig config = STORE.current();
            Screen current = minecraft.gui.screen();
            boolean editor = isEditor(current);
            // An open editor screen forces sampling even without a level or with the HUD disabled.
            // Otherwise a level, an enabled config and a shown HUD are all required, and no debug
            // screen may be open when hideWithDebug is set.
            boolean visible = editor || minecraft.level != null && config.enabled
                    && !minecraft.gui.hud.isHidden()
                    && !(config.hideWithDebug && minecraft.getDebugOverlay().showDebugScreen());
            if (!visible) {
                // The resets run once, on the tick visibility is lost, so sampling starts again
                // from a clean state when the HUD returns.
                if (SNAPSHOT != null) {
                    SNAPSHOT = null;
                    detector.clear();
                    moonEntrance.reset();
                    dimension = "";
                    connection = null;
                }
                return;
            }

            // Place detection is needed in editors, when the PLACE part is shown, or when WORLD is
            // shown with an AUTO or GLOBE icon.
            boolean world = editor || config.order.contains(HudConfig.Part.PLACE) ||
                    config.order.contains(HudConfig.Part.WORLD) &&
                    (config.icon == HudConfig.Icon.AUTO || config.icon == HudConfig.Icon.GLOBE);
            SNAPSHOT = detector.sample(minecraft, config, world);
            if (SNAPSHOT == null) {
                moonEntrance.reset();
                dimension = "";
                // The connection is forgotten only after disconnecting, so a later connection is
                // treated as new.
                if (minecraft.getConnection() == null) connection = null;
                return;
            }
            long uptime = now();
            SNAPSHOT = SNAPSHOT.withMoonStart(moonEntrance.update(minecraft.level, SNAPSHOT.dimension(),
                    SNAPSHOT.time(), uptime));
            // A new connection resets the transition to the place outright, and a dimension change
            // switches it immediately. Otherwise update receives the configured settleMs.
            if (minecraft.getConnection() != connection) {
                connection = minecraft.getConnection();
                dimension = SNAPSHOT.dimension();
                TRANSITION.reset(SNAPSHOT.place(), uptime);
            } else if (!SNAPSHOT.dimension().equals(dimension)) {
                dimension = SNAPSHOT.dimension();
                TRANSITION.changeNow(SNAPSHOT.place(), uptime);
            } else {
                TRANSITION.update(SNAPSHOT.place(), uptime, STORE.current().settleMs);
            }
        });

        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath("mundinhos_hud", "hud"), (extractor, delta) -> {
            Minecraft minecraft = Minecraft.getInstance();
            HudConfig config = STORE.current();
            // Drawing stops while an editor screen is open, even though the tick keeps sampling
            // for it.
            if (!config.enabled || SNAPSHOT == null || minecraft.gui.hud.isHidden() || isEditor(minecraft.gui.screen()))
                return;
            if (config.hideWithDebug && minecraft.getDebugOverlay().showDebugScreen()) return;
            // With the HOTBAR anchor the HUD is shifted by 14 while the accessor's overlay tick
            // count is positive.
            int hotbarShift = config.anchor == HudConfig.Anchor.HOTBAR
                    && ((HudAccessor) minecraft.gui.hud).mundinhos$overlayTicks() > 0 ? 14 : 0;
            RENDERER.render(extractor, config, SNAPSHOT, TRANSITION, now(), null, null, hotbarShift);
        });

        ScreenEvents.AFTER_INIT.register((minecraft, screen, width, height) -> {
            // The button sits 6 pixels from the top and right edges, so at width 427 it spans x
            // 313 to 421.
            if (screen instanceof PauseScreen)
                Screens.getWidgets(screen).add(Button.builder(Component.literal("Coords Alive"),
                        button -> minecraft.gui.setScreen(new HudSettingsScreen(screen)))
                        .bounds(width - 114, 6, 108, 20).build());
        });
    }

    private static boolean isEditor(Screen screen) {
        return screen instanceof HudSettingsScreen || screen instanceof HudPositionScreen ||
                screen instanceof WorldPickerScreen || screen instanceof HudColorScreen ||
                screen instanceof CoordinateColorScreen;
    }
    /**
     * Milliseconds taken from the monotonic nanoTime clock, which wall-clock changes do not
     * affect.
     */
    public static long now() { return System.nanoTime() / 1_000_000L; }
}
