/*
 * Lays the catalog's places out as a grid of buttons, one page at a time, sized from the screen.
 * Picking one passes its id to the caller's callback and then returns to the parent screen. init
 * works out the panel, grid and page bounds and builds every widget. The paging buttons change
 * page and rebuild, so init runs again for the new page. left, top and pw are kept from init
 * because the title drawn each frame uses them.
 */
package dev.bratera.mundinhos.screen;

import dev.bratera.mundinhos.HudText;
import dev.bratera.mundinhos.PlaceCatalog;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;

/** Lists the catalog's places, in pages, and hands the chosen id to the caller. */
public final class WorldPickerScreen extends Screen {
    private final Screen parent;
    private final Consumer<String> choose;
    private int page;
    private int left;
    private int top;
    private int pw;

    public WorldPickerScreen(Screen parent, Consumer<String> choose) {
        super(parent.getTitle());
        this.parent = parent;
        this.choose = choose;
    }

    @Override
    protected void init() {
        clearWidgets();
        // With a 480×270 screen this gives pw = 456, ph = 258, left = 12 and top = 6. That makes 3
        // columns of 148 px and 7 rows, so 21 places per page.
        pw = Math.min(560, width - 24);
        int ph = Math.min(330, height - 12);
        left = (width - pw) / 2;
        top = (height - ph) / 2;
        // Each column takes 136 px including its 6 px gap, and the added 6 covers the last column,
        // which has no gap. Rows start 27 px below the top, leave 34 px for the footer and take 26
        // px apiece; both counts are at least 1 on a tiny screen.
        int columns = Math.max(1, (pw + 6) / 136);
        int cell = (pw - (columns - 1) * 6) / columns;
        int rows = Math.max(1, (ph - 27 - 34) / 26);
        List<PlaceCatalog.Entry> entries = PlaceCatalog.all();
        int perPage = columns * rows;
        int pages = Math.max(1, (entries.size() + perPage - 1) / perPage);
        // The page survives a rebuild, so it is pulled back into range when a resize leaves fewer
        // pages.
        page = Math.clamp(page, 0, pages - 1);
        for (int i = page * perPage; i < Math.min(entries.size(), (page + 1) * perPage); i++) {
            PlaceCatalog.Entry entry = entries.get(i);
            // Slot 4 with 3 columns lands in column 1, row 1: 154 px right of left and 53 px below
            // top with 148 px cells.
            int slot = i - page * perPage;
            // A choice hands its id over first and then returns, as the colour picker does.
            addRenderableWidget(new HudWidgets.Choice(entry.name(), left + slot % columns * (cell + 6), top + 27 + slot / columns * 26, cell, 22,
                    () -> { choose.accept(entry.id()); onClose(); }, null, (g, x, y, w, h, selected) -> {
                        // Place textures are 32 px, scaled to a 16 px icon.
                        g.pose().pushMatrix();
                        g.pose().translate(x + 4, y + 3);
                        g.pose().scale(16 / 32F, 16 / 32F);
                        g.blit(RenderPipelines.GUI_TEXTURED, PlaceCatalog.texture(entry.id()), 0, 0, 0, 0, 32, 32, 32, 32, 0xFFFFFFFF);
                        g.pose().popMatrix();
                        // The name starts 24 px in, right of the icon, and is cut to w - 28 px so
                        // it stays inside the button.
                        g.text(font, font.plainSubstrByWidth(entry.name(), w - 28), x + 24, y + 7, 0xFFEDF2F7, false);
                    }));
        }
        int footer = top + ph - 28;
        addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.59dc926760d0"), left, footer, 100, 22, this::onClose, null, null));
        // Paging buttons appear only when there are two or more pages, and each one is inactive at
        // its own end.
        if (pages > 1) {
            addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.e4ce7c09d51e"), left + pw - 126, footer + 1, 60, 20, () -> {
                // rebuildWidgets clears the widgets and runs init again, which lays out the new
                // page.
                page--;
                rebuildWidgets();
            }, null, null)).active = page > 0;
            addRenderableWidget(new HudWidgets.Choice(HudText.tr("ui.mundinhos_hud.2fe966afd7f9"), left + pw - 60, footer + 1, 60, 20, () -> {
                page++;
                rebuildWidgets();
            }, null, null)).active = page < pages - 1;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The backdrop is drawn first so the widgets land over it; the title comes after them, cut
        // to the panel width.
        graphics.fill(0, 0, width, height, 0xf010171d);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(font, font.plainSubstrByWidth(title.getString(), pw), left, top + 7, 0xffedf2f7, false);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
