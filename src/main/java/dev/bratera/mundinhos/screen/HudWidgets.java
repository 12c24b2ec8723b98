package dev.bratera.mundinhos.screen;

import dev.bratera.mundinhos.core.HudConfig;
import dev.bratera.mundinhos.core.HudMath;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** The shared button of the settings screens, drawn in their palette. */
public final class HudWidgets {
    /**
     * Colours are ARGB.
     */
    private static final int PANEL = 0xFF1B252C;
    private static final int OUTLINE = 0xFF35434B;
    private static final int ACCENT = HudConfig.BLUE;
    private static final int TEXT = 0xFFEDF2F7;

    private HudWidgets() {}

    /** Draws a custom face in place of the label; selected is the button's selected state. */
    @FunctionalInterface
    public interface Face {
        void draw(GuiGraphicsExtractor g, int x, int y, int width, int height, boolean selected);
    }

    public static final class Choice extends AbstractWidget {
        private final Runnable action;
        private final BooleanSupplier selected;
        private final Face face;
        /**
         * An empty help text means no tooltip.
         */
        private String help = "";
        private boolean primary;

        /** selected and face may be null: never selected, and the label drawn centred. */
        public Choice(String label, int x, int y, int width, int height, Runnable action, BooleanSupplier selected, Face face) {
            super(x, y, width, height, Component.literal(label));
            this.action = action;
            this.selected = selected;
            this.face = face;
        }

        /** The tooltip shown while the pointer is over the button. */
        public Choice help(String text) {
            help = text;
            return this;
        }

        /** Marks the screen's main action, drawn with the accent. */
        public Choice primary() {
            primary = true;
            return this;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            action.run();
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            Font font = Minecraft.getInstance().font;
            // A null supplier means the button is never selected.
            boolean on = selected != null && selected.getAsBoolean();
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            // Inactive buttons keep their look at under half strength.
            double strength = active ? 1.0 : 0.45;
            g.fill(x, y, x + w, y + h, HudMath.alpha(primary ? HudMath.alpha(ACCENT, 0.4) : PANEL, strength));
            // The accent outline shows when the button is selected, primary, or hovered while
            // active; hovering an inactive button keeps the plain outline.
            g.outline(x, y, w, h, HudMath.alpha(on || primary || isHovered() && active ? ACCENT : OUTLINE, strength));
            if (face != null) face.draw(g, x, y, w, h, on);
            else g.centeredText(font, font.plainSubstrByWidth(getMessage().getString(), w - 8), x + w / 2, y + (h - 8) / 2,
                    HudMath.alpha(TEXT, strength));
            // The tooltip shows only while hovered and only when a help text was given.
            if (isHovered() && !help.isEmpty()) g.setTooltipForNextFrame(Component.literal(help), mouseX, mouseY);
        }
    }
}
