// Stand-in for the game's GUI draw-state collector. It draws nothing: it records each text, blit, sprite, item,
// tooltip and fill at its screen position, mapped through pose() and kept only inside the active scissor.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    /**
     * One recorded draw: kind is text, blit, sprite, item, tooltip or fill. pieces is "" or, for a text whose component
     * has parts with their own colours, each part as ` #AARRGGBB "part"` in the colour it is drawn in.
     */
    public record Drawn(String kind, int x, int y, int color, String text, String pieces) {
        @Override
        public String toString() {
            return switch (kind) {
                case "text" -> String.format(Locale.ROOT, "text %d %d #%08X \"%s\"%s", x, y, color, text, pieces);
                case "blit" -> String.format(Locale.ROOT, "blit %d %d #%08X %s", x, y, color, text);
                case "tooltip" -> String.format(Locale.ROOT, "tooltip %d %d \"%s\"", x, y, text);
                default -> kind + " " + x + " " + y + " " + text;
            };
        }
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    public List<Drawn> drawn() { return drawn; }

    /**
     * Only the first corner is recorded, so the fill's extent is lost.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) { record("fill", x1, y1, color, "", ""); }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * The shadow flag is ignored: only one text is recorded, while the game also draws a dark
     * offset copy.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) { record("text", x, y, color, text, ""); }

    /** A part with a colour of its own is drawn in it, with the alpha of the colour passed; the others in that colour. */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        StringBuilder pieces = new StringBuilder();
        boolean[] own = {false};
        text.visit(null, (part, partColor) -> {
            own[0] |= partColor != null;
            pieces.append(String.format(Locale.ROOT, " #%08X \"%s\"",
                    partColor == null ? color : color & 0xFF000000 | partColor & 0xFFFFFF, part));
        });
        record("text", x, y, color, text.getString(), own[0] ? pieces.toString() : "");
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** A texture that is not on the classpath is marked missing, as the game shows its missing texture. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight, int color) {
        boolean found = GuiGraphicsExtractor.class.getResource(
                "/assets/" + texture.getNamespace() + "/" + texture.getPath()) != null;
        record("blit", x, y, color, texture + (found ? "" : " missing"), "");
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
        record("sprite", x, y, color, sprite.name().toString(), "");
    }

    public void item(LocalPlayer entity, ItemStack stack, int x, int y, int seed) {
        record("item", x, y, 0xFFFFFFFF, stack.getItem().id().toString(), "");
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f from = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f to = pose.transformPosition(x2, y2, new Vector2f());
        // The new area is not intersected with the enclosing one, though the game's scissor stack
        // does intersect them.
        scissors.push(new int[]{Math.round(from.x), Math.round(from.y), Math.round(to.x), Math.round(to.y)});
    }

    public void disableScissor() { scissors.pop(); }

    public void setTooltipForNextFrame(Component text, int x, int y) { drawn.add(new Drawn("tooltip", x, y, 0, text.getString(), "")); }

    private void record(String kind, int x, int y, int color, String text, String pieces) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        int sx = Math.round(at.x);
        int sy = Math.round(at.y);
        int[] clip = scissors.peek();
        // Only the draw's mapped anchor point is tested, so a draw is kept or dropped whole. The
        // game's scissor clips each pixel, so a draw that is partly inside shows in part.
        if (clip != null && (sx < clip[0] || sy < clip[1] || sx >= clip[2] || sy >= clip[3])) return;
        drawn.add(new Drawn(kind, sx, sy, color, text, pieces));
    }
}
