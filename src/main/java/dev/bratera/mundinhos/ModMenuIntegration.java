/*
 * Exposes the settings screen to Mod Menu, whose factory builds HudSettingsScreen with Mod Menu's
 * current screen as the parent.
 */
package dev.bratera.mundinhos;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.bratera.mundinhos.screen.HudSettingsScreen;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return HudSettingsScreen::new;
    }
}
