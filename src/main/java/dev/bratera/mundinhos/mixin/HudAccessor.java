/*
 * Exposes the Hud's private overlayMessageTime field as an int getter through a Mixin accessor.
 */
package dev.bratera.mundinhos.mixin;

import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the vanilla overlay message timer. */
@Mixin(Hud.class)
public interface HudAccessor {
    @Accessor("overlayMessageTime")
    int mundinhos$overlayTicks();
}
