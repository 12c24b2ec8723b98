// Stand-in for the game's font: a fixed 6 px advance per character and 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * ADVANCE; }

    public int width(Component text) { return width(text.getString()); }

    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.clamp(width / ADVANCE, 0, text.length()));
    }
}
