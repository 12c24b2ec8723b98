/*
 * Interface tests that start a TestGame over a temporary config, open the settings screen with its
 * key, and drive it through clicks, typing, drags and mouse moves. Widgets are found by message
 * text, which here is the key prefix K plus a fixed id. Assertions read the screen's draft config,
 * whether Undo is active, the drawn text and tooltips, and the saved JSON. Every helper uses the
 * game field, which open() sets, so each test calls open() first.
 */
package dev.bratera.mundinhos.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import dev.bratera.mundinhos.PlaceCatalog;
import dev.bratera.mundinhos.TestGame;
import dev.bratera.mundinhos.core.HudColors;
import dev.bratera.mundinhos.core.HudConfig;
import dev.bratera.mundinhos.core.HudConfig.Part;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenJobsTest {
    /**
     * Config file written before start-up. The failed-save test compares the file with this exact
     * text to prove that nothing was written.
     */
    private static final String CONFIG = "{\"version\":3,\"current\":{\"settleMs\":0,\"durationMs\":150}}";
    /**
     * Widget messages compare equal to this prefix plus an id, so every helper looks controls up
     * by K + id.
     */
    private static final String K = "ui.mundinhos_hud.";
    /**
     * Each constant holds the id of the control its name describes.
     */
    private static final String COORDS_TAB = "18685946d8d4", ICONS_TAB = "9d2f7e35e369", SETTINGS_TAB = "4f2debbbf4fa";
    private static final String SAVE = "aef7cd5b2081", CANCEL = "bb9dbb406dcb", UNDO = "786b48222848", RESET = "eda02893d340";
    private static final String BACK = "59dc926760d0", PREV = "e4ce7c09d51e", NEXT = "2fe966afd7f9", COLOUR = "ccef2dfa4b18";
    private static final String PROFILES = "2af890956218", SAVE_PROFILE = "2ff09b01e48f", LOAD = "fb10deed36be", DELETE = "8b19518ff49b";
    private static final String PALETTE_8 = "6741b8b5e1c2", PALETTE_0 = "b0bf526b23af", RAINBOW = "cc487c632e16", REMOVE = "3b91e55cfc57";
    private static final String HEX_APPLY = "ddf665fa1d37", RAINBOW_APPLY = "95dd12466c09", PERIOD_3000 = "76495f26e6c5";

    /**
     * JUnit gives each test a new directory, so configs and profiles never leak between tests.
     */
    @TempDir
    Path dir;
    private TestGame game;

    /**
     * The tick after joining lets the world load, and the tick after the key press lets the screen
     * open.
     */
    private HudSettingsScreen open() {
        game = TestGame.start(dir, CONFIG);
        game.run("join minecraft:overworld", "tick", "key key.mundinhos_hud.settings", "tick");
        return assertInstanceOf(HudSettingsScreen.class, screen());
    }

    private Screen screen() { return game.minecraft.gui.screen(); }

    /**
     * Only the current page's children are searched, so a control on another page is not found
     * here.
     */
    private List<AbstractWidget> all(Predicate<AbstractWidget> test) {
        return screen().children().stream().filter(test).toList();
    }

    private List<AbstractWidget> all(String hex) { return all(w -> w.getMessage().getString().equals(K + hex)); }

    private void tap(String hex) { game.click(K + hex); }

    /**
     * Clicks the index-th of several widgets that share the same label.
     */
    private void tap(String hex, int index) { game.click(all(hex).get(index)); }

    /** Pages forward until a widget passes the test. */
    private AbstractWidget reach(Predicate<AbstractWidget> test) {
        // The counter caps the paging at 12 pages. The assertion also fails once Next turns
        // inactive on the last page without a match.
        for (int i = 0; all(test).isEmpty(); i++) {
            AbstractWidget next = game.widget(K + NEXT);
            assertTrue(next.active && i < 12, "not found on any page");
            game.click(next);
        }
        return all(test).getFirst();
    }

    private AbstractWidget reach(String hex) { return reach(w -> w.getMessage().getString().equals(K + hex)); }

    /**
     * Returns the first text box, paging forward until one appears.
     */
    private EditBox box() { return (EditBox) reach(w -> w instanceof EditBox); }

    private AbstractWidget slider(int index) { return all(w -> w instanceof AbstractSliderButton).get(index); }

    private boolean undoActive() { return game.widget(K + UNDO).active; }

    /**
     * Clears the box with one backspace per existing character, then types. Empty text skips the
     * type command.
     */
    private void retype(EditBox box, String text) {
        game.click(box);
        for (int i = box.getValue().length(); i > 0; i--) game.run("key backspace");
        if (!text.isEmpty()) game.run("type " + text);
    }

    /**
     * Finds the first drawn string equal to the text and throws if it was not drawn this frame.
     */
    private Drawn text(String text) {
        return game.drawn("text").stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow();
    }

    /**
     * Presses at the first point and sends a drag event for each following x,y pair, with deltas
     * measured from the press point and not from the previous pair. It releases at the last pair,
     * so at least one pair is needed.
     */
    private void drag(double x1, double y1, double... xys) {
        Screen screen = screen();
        screen.mouseClicked(new MouseButtonEvent(x1, y1, 0), false);
        for (int i = 0; i < xys.length; i += 2)
            screen.mouseDragged(new MouseButtonEvent(xys[i], xys[i + 1], 0), xys[i] - x1, xys[i + 1] - y1);
        screen.mouseReleased(new MouseButtonEvent(xys[xys.length - 2], xys[xys.length - 1], 0));
    }

    /**
     * The "current" object of the saved JSON is the active configuration, as distinct from stored
     * profiles.
     */
    private JsonObject current() { return game.saved().getAsJsonObject("current"); }

    /** Opens a position screen through the settings screen's own button on this tab's position page. */
    private void position(String tab, String button) {
        tap(tab);
        // The settings tab needs one extra tap to reach the page that holds its position buttons.
        if (tab.equals(SETTINGS_TAB)) tap("c777cba8ebf0");
        game.click(reach(button));
        assertInstanceOf(HudPositionScreen.class, screen());
    }

    // Job 9
    @Test
    void settingsEditsUndoResetCancelAndSave() throws IOException {
        // Clicking a preset card replaces the draft's preset and order. Undo then reverts only the
        // last toggle, and Reset returns to "Original".
        HudSettingsScreen s = open();
        String before = Files.readString(game.configFile());
        game.click("Compact");
        assertEquals("Compacto", s.draft.preset);
        assertEquals(List.of(Part.WORLD, Part.COORDS, Part.TIME), s.draft.order);
        tap(SETTINGS_TAB);
        tap("8cf2cd5fce58");
        assertFalse(s.draft.enabled);
        tap(UNDO);
        assertTrue(s.draft.enabled);
        assertEquals("Compacto", s.draft.preset);
        tap(RESET);
        assertEquals("Original", s.draft.preset);
        tap("8cf2cd5fce58");
        // Cancel closes the screen and leaves the file byte-identical.
        tap(CANCEL);
        assertNull(screen());
        assertEquals(before, Files.readString(game.configFile()));

        // Reopening builds a new draft from disk, so the cancelled toggle is gone. Save then
        // writes the preset and its order.
        game.run("key key.mundinhos_hud.settings", "tick");
        HudSettingsScreen again = assertInstanceOf(HudSettingsScreen.class, screen());
        assertTrue(again.draft.enabled);
        game.click("Compact");
        tap(SAVE);
        assertNull(screen());
        assertEquals("Compacto", current().get("preset").getAsString());
        assertEquals("[\"WORLD\",\"COORDS\",\"TIME\"]", current().get("order").toString());
    }

    // Job 10
    @Test
    void profilesSaveLoadAndDeleteThroughConfirm() {
        // Saving a profile stores the draft under the typed name but leaves "current" untouched.
        HudSettingsScreen s = open();
        game.click("Compact");
        tap(SETTINGS_TAB);
        tap(PROFILES);
        retype(box(), "Trip");
        tap(SAVE_PROFILE);
        JsonObject profiles = game.saved().getAsJsonObject("profiles");
        assertEquals("Compacto", profiles.getAsJsonObject("Trip").get("preset").getAsString());
        assertEquals("Original", current().get("preset").getAsString());

        // An empty name is rejected with a message, and the profile count stays at 1.
        retype(box(), "");
        tap(SAVE_PROFILE);
        assertTrue(game.texts().contains("Use a profile name of 1 to 48 characters."));
        assertEquals(1, game.saved().getAsJsonObject("profiles").size());

        // Load copies the profile back into the draft after Reset cleared it.
        tap(RESET);
        assertEquals("Original", s.draft.preset);
        game.click(reach(LOAD));
        assertEquals("Compacto", s.draft.preset);

        // Delete goes through a confirmation. "No" returns to the same screen with the profile
        // kept, and "Yes" removes it, so the Load button disappears.
        game.click(reach(DELETE));
        assertInstanceOf(ConfirmScreen.class, screen());
        game.click("No");
        assertSame(s, screen());
        assertTrue(game.saved().getAsJsonObject("profiles").has("Trip"));
        game.click(reach(DELETE));
        game.click("Yes");
        assertSame(s, screen());
        assertEquals(0, game.saved().getAsJsonObject("profiles").size());
        assertTrue(all(LOAD).isEmpty());
    }

    // Job 11
    @Test
    void colourPickerPaletteHexRainbowAndRemove() {
        // Picking a palette colour applies it and returns straight to the settings screen.
        HudSettingsScreen s = open();
        tap(SETTINGS_TAB);
        game.click(reach(COLOUR));
        assertInstanceOf(HudColorScreen.class, screen());
        tap(PALETTE_8);
        assertSame(s, screen());
        assertEquals(0xFFFF8585, s.draft.textColor);

        tap(COLOUR);
        // The hex box opens with the current colour minus its alpha byte. Invalid input disables
        // Apply and shows an error, and a tap on the disabled Apply leaves the picker open.
        EditBox hex = (EditBox) all(w -> w instanceof EditBox).getFirst();
        assertEquals("FF8585", hex.getValue());
        retype(hex, "12345g");
        assertFalse(game.widget(K + HEX_APPLY).active);
        assertTrue(game.texts().contains(K + "4660f8b6e928"));
        tap(HEX_APPLY);
        assertInstanceOf(HudColorScreen.class, screen());
        // Valid hex is applied as an opaque colour.
        retype(hex, "12345A");
        assertTrue(game.widget(K + HEX_APPLY).active);
        tap(HEX_APPLY);
        assertSame(s, screen());
        assertEquals(0xFF12345A, s.draft.textColor);

        // A rainbow rule with a 3000 ms period is stored under the "text" key, not in textColor.
        tap(COLOUR);
        tap(RAINBOW);
        tap(PERIOD_3000);
        tap(RAINBOW_APPLY);
        assertEquals(HudColors.Rule.rainbow(3000), s.draft.colorRules.get("text"));

        // When a rule exists the picker shows an extra line. Remove deletes the rule but keeps the
        // plain textColor.
        tap(COLOUR);
        assertTrue(game.texts().contains(K + "5f95ee1a3430"));
        tap(REMOVE);
        assertSame(s, screen());
        assertFalse(s.draft.colorRules.containsKey("text"));
        assertEquals(0xFF12345A, s.draft.textColor);
    }

    // Job 12
    @Test
    void coordinateRulesForOneAxisAndItsReset() {
        // Each of the four scopes is chosen as the first of its same-labelled widgets and given a
        // colour. The first scope gets PALETTE_0 and the rest get PALETTE_8, which produces the
        // label, value, minus and digit.0 rules checked below.
        HudSettingsScreen s = open();
        tap(COORDS_TAB);
        game.click(reach("89901bf953b1"));
        assertInstanceOf(CoordinateColorScreen.class, screen());
        String[] scopes = {"0eec273a765c", "0f219e8ee8b6", "18e436710498", "83f130d249d4"};
        for (String scope : scopes) {
            tap(scope, 0);
            tap(COLOUR);
            tap(scope.equals(scopes[0]) ? PALETTE_0 : PALETTE_8);
            assertInstanceOf(CoordinateColorScreen.class, screen());
        }
        assertEquals(HudColors.Rule.solid(0xFF61B8FF), s.draft.colorRules.get("coord.X.label"));
        for (String key : List.of("value", "minus", "digit.0"))
            assertEquals(HudColors.Rule.solid(0xFFFF8585), s.draft.colorRules.get("coord.X." + key), key);
        // The live preview already draws "X" and "0" in the new colours.
        assertEquals(List.of(0xFF61B8FF, 0xFFFF8585), List.of(text("X").color(), text("0").color()));

        // After this pick the value scope's rule lands under coord.Y.
        tap("db61cb422df9", 1);
        tap("0f219e8ee8b6");
        tap(COLOUR);
        tap(RAINBOW);
        tap(RAINBOW_APPLY);
        assertEquals(HudColors.Mode.RAINBOW, s.draft.colorRules.get("coord.Y.value").mode());

        // After this tap only the four X rules remain, in their insertion order.
        tap("ace3e38874cd");
        assertEquals(List.of("coord.X.label", "coord.X.value", "coord.X.minus", "coord.X.digit.0"),
                List.copyOf(s.draft.colorRules.keySet()));
        tap(BACK);
        assertSame(s, screen());
        tap(SAVE);
        String hud = game.run("frame");
        // The saved frame draws "X 0" as coloured segments: the label, a default-coloured space
        // and the digit.
        assertTrue(hud.contains("\"X 0\" #FF61B8FF \"X\" #FFF4F4F4 \" \" #FFFF8585 \"0\""), hud);
    }

    // Job 13
    @Test
    void positionScreenDragsHudAxisAndPart() {
        // Dragging the HUD's text by (+30,-20) stores those numbers as the draft's offsets.
        HudSettingsScreen s = open();
        position(SETTINGS_TAB, "c5a2ed6f1658");
        Drawn x = text("X 0");
        game.run("drag " + (x.x() + 2) + " " + (x.y() + 2) + " " + (x.x() + 32) + " " + (x.y() - 18));
        assertEquals(30, s.draft.offsetX);
        assertEquals(-20, s.draft.offsetY);

        tap(BACK);
        position(COORDS_TAB, "4759cdccc964");
        Drawn y = text("Y 64");
        // Dragging one axis switches the layout to INDEPENDENT and stores an offset only for that
        // axis. The other axes stay at {0,0}.
        game.run("drag " + (y.x() + 2) + " " + (y.y() + 2) + " " + (y.x() + 12) + " " + (y.y() + 14));
        assertEquals(HudConfig.AxisLayout.INDEPENDENT, s.draft.axisLayout);
        assertArrayEquals(new int[]{10, 12}, s.draft.axisOffsets.get("Y"));
        assertArrayEquals(new int[]{0, 0}, s.draft.axisOffsets.get("X"));
        assertArrayEquals(new int[]{0, 0}, s.draft.axisOffsets.get("Z"));

        tap(BACK);
        position(SETTINGS_TAB, "d5e2a288144d");
        Drawn time = text("06:00");
        // Dragging a part frees it with the FREE anchor. The redraw moves it by (-40,-30), the
        // final mouse delta.
        game.run("drag " + (time.x() + 2) + " " + (time.y() + 2) + " " + (time.x() - 38) + " " + (time.y() - 28));
        HudConfig.ModuleStyle style = s.draft.style(Part.TIME);
        assertTrue(style.free);
        assertEquals(HudConfig.Anchor.FREE, style.anchor);
        Drawn moved = text("06:00");
        assertEquals(List.of(time.x() - 40, time.y() - 30), List.of(moved.x(), moved.y()));

        tap(BACK);
        assertSame(s, screen());
        // Each of the three gestures is exactly one undo step.
        for (int i = 0; i < 3; i++) tap(UNDO);
        assertFalse(undoActive());
        assertEquals(List.of(0, 0, HudConfig.AxisLayout.INLINE, false),
                List.of(s.draft.offsetX, s.draft.offsetY, s.draft.axisLayout, s.draft.style(Part.TIME).free));
    }

    // Job 14
    @Test
    void worldPickerFixesPlaceAndStoresOverride() {
        HudSettingsScreen s = open();
        tap(ICONS_TAB);
        // Choosing the globe icon and then fixing a place sets fixedPlace and switches the icon
        // back to AUTO.
        tap("2b676f7a4ce6");
        assertEquals(HudConfig.Icon.GLOBE, s.draft.icon);
        game.click(reach("e8bb9c7daf79"));
        assertInstanceOf(WorldPickerScreen.class, screen());
        game.click(PlaceCatalog.get("default.nether").name());
        assertSame(s, screen());
        assertEquals("default.nether", s.draft.fixedPlace);
        assertEquals(HudConfig.Icon.AUTO, s.draft.icon);

        // The override is keyed by the place the snapshot reports now. Picking the catalogue's
        // last entry requires paging to the end first.
        String here = s.snapshot().place();
        game.click(reach("0fe23ea378eb"));
        for (int i = 0; i < 10 && game.widget(K + NEXT).active; i++) tap(NEXT);
        PlaceCatalog.Entry last = PlaceCatalog.all().getLast();
        game.click(last.name());
        assertSame(s, screen());
        assertEquals(Map.of(here, last.id()), s.draft.iconOverrides);
        tap(SAVE);
        assertEquals(last.id(), current().getAsJsonObject("iconOverrides").get(here).getAsString());
        assertEquals("default.nether", current().get("fixedPlace").getAsString());
    }

    @Test
    void firstPartCannotMoveUpAndHelpShowsOnlyWhileHovered() {
        open();
        tap(SETTINGS_TAB);
        tap("5fc119964393");
        // The first part's move-up arrow is disabled.
        assertFalse(all(w -> w.getMessage().getString().equals("\u2191")).getFirst().active);

        AbstractWidget reset = game.widget(K + RESET);
        // The help tooltip is drawn only while the mouse is over the button and goes away when the
        // mouse leaves.
        game.run("move " + (reset.getX() + 3) + " " + (reset.getY() + 3));
        assertTrue(game.drawn("tooltip").stream().anyMatch(d -> d.text().equals(K + "9e48a4f181d9")));
        game.run("move 2 2");
        assertTrue(game.drawn("tooltip").isEmpty());
    }

    @Test
    void sliderUndoIsOneStepPerGesture() {
        HudSettingsScreen s = open();
        tap(SETTINGS_TAB);
        AbstractWidget scale = slider(0);
        // The slider spans 0.4..3.0 across w pixels, 4 pixels inside each edge. A drag through
        // several points ends at the maximum and is one undo step.
        int y = scale.getY() + 5, left = scale.getX() + 4, w = scale.getWidth() - 8;
        drag(left + w * 0.5, y, left + w * 0.7, y, left + w * 0.9, y, left + w, y);
        assertEquals(3.0, s.draft.scale, 1e-9);
        tap(UNDO);
        assertEquals(1.0, s.draft.scale, 1e-9);
        assertFalse(undoActive());

        // (1.0-0.4)/2.6 of the width is where 1.0 sits. A 1-pixel drag from there leaves 1.0 and
        // adds no undo.
        drag(left + w * 0.6 / 2.6, y, left + w * 0.6 / 2.6 + 1, y);
        assertEquals(1.0, s.draft.scale, 1e-9);
        assertFalse(undoActive());

        drag(left, y, left + w, y);
        // A click counts as its own gesture, so two undos are needed to get back to 1.0.
        game.run("click " + left + " " + y);
        assertEquals(0.4, s.draft.scale, 1e-9);
        tap(UNDO);
        assertEquals(3.0, s.draft.scale, 1e-9);
        tap(UNDO);
        assertEquals(1.0, s.draft.scale, 1e-9);
        assertFalse(undoActive());
    }

    @Test
    void textFieldUndoesOncePerBuildAndProfileNameNever() {
        HudSettingsScreen s = open();
        tap(SETTINGS_TAB);
        tap("27964de71ae4");
        // Typing between page builds is one undo step. PREV rebuilds the page, so "cd" becomes a
        // second step on top of the initial "|".
        game.click(box());
        game.run("type a", "type b");
        tap(PREV);
        game.click(box());
        game.run("type c", "type d");
        assertEquals("|abc", s.draft.separator);
        tap(UNDO);
        assertEquals("|ab", s.draft.separator);
        tap(UNDO);
        assertEquals("|", s.draft.separator);
        assertFalse(undoActive());

        // Editing the profile name never adds undo, and only 48 of the 49 typed characters end up
        // in the saved name.
        tap(PROFILES);
        retype(box(), "Name");
        assertEquals("Name", box().getValue());
        assertFalse(undoActive());
        retype(box(), "x".repeat(49));
        tap(SAVE_PROFILE);
        assertTrue(game.saved().getAsJsonObject("profiles").has("x".repeat(48)));
    }

    @Test
    void reclickingTheSelectedChoiceAddsNoUndo() {
        HudSettingsScreen s = open();
        tap(COORDS_TAB);
        // Tapping an already selected choice adds no undo, and selecting a part changes only
        // selectedPart. A tap that does change the anchor adds a step.
        tap("8bf8741bcfe1");
        assertFalse(undoActive());
        tap(SETTINGS_TAB);
        tap("f421d4e719a7");
        tap("72b4a6abb511");
        assertEquals(Part.TIME, s.selectedPart);
        assertFalse(undoActive());
        tap("c777cba8ebf0");
        tap("833289b91274");
        assertFalse(undoActive());
        tap("8d4867ab6cf9");
        assertEquals(HudConfig.Anchor.TOP_LEFT, s.draft.anchor);
        assertTrue(undoActive());
    }

    @Test
    void undoHistoryKeepsTheNewest24Steps() {
        HudSettingsScreen s = open();
        List<String> cards = List.of("Compact", "Explorer", "Instruments", "Original");
        // Thirty card clicks overflow the history. After 24 undos the draft is the state left by
        // the sixth click, Explorer, and Undo is inactive.
        for (int i = 0; i < 30; i++) game.click(cards.get(i % 4));
        assertEquals("Explorador", s.draft.preset);
        for (int i = 0; i < 24; i++) {
            assertTrue(undoActive(), "step " + i);
            tap(UNDO);
        }
        assertFalse(undoActive());
        assertEquals("Explorador", s.draft.preset);
        assertEquals(List.of(Part.COORDS, Part.WORLD, Part.PLACE, Part.DIRECTION, Part.TIME), s.draft.order);
    }

    @Test
    void failedSaveKeepsScreenOpenWithError() throws IOException {
        HudSettingsScreen s = open();
        game.click("Compact");
        // A directory placed where the save's temporary file goes makes saving fail. The screen
        // stays open with an error, the draft is kept, and the file on disk is unchanged.
        Path blocker = Files.createDirectories(game.configFile().resolveSibling("mundinhos-hud.json.tmp"));
        tap(SAVE);
        assertSame(s, screen());
        assertTrue(game.texts().stream().anyMatch(t -> t.startsWith("Could not save: ")));
        assertEquals("Compacto", s.draft.preset);
        assertEquals(CONFIG, Files.readString(game.configFile()));
        // Once the blocker is gone the same draft saves and the screen closes.
        Files.delete(blocker);
        tap(SAVE);
        assertNull(screen());
        assertEquals("Compacto", current().get("preset").getAsString());
    }

    @Test
    void previewPartClickOpensItsStylePage() {
        HudSettingsScreen s = open();
        // Clicking empty space at (2,2) shows the page with the preset cards. Clicking the centre
        // of DAY's preview box selects DAY and opens its style page.
        game.run("click 2 2");
        assertFalse(all(w -> w.getMessage().getString().equals("Compact")).isEmpty());
        var day = s.previewLayout().modules().get(Part.DAY);
        game.run("click " + (int) (day.x() + day.width() / 2) + " " + (int) (day.y() + day.height() / 2));
        assertEquals(Part.DAY, s.selectedPart);
        assertTrue(game.texts().contains(K + "43e89b4e2aff"));
        // partName returns a key that includes K, so the prefix is cut off before the lookup.
        assertFalse(all(HudSettingsScreen.partName(Part.WEATHER).substring(K.length())).isEmpty());
    }

    @Test
    void closingPickersWithoutAChangeAddsNoUndo() {
        // Leaving any picker through Back without a choice records nothing.
        HudSettingsScreen s = open();
        tap(SETTINGS_TAB);
        game.click(reach(COLOUR));
        tap(BACK);
        assertSame(s, screen());
        assertFalse(undoActive());

        tap(ICONS_TAB);
        game.click(reach("e8bb9c7daf79"));
        // Prev is inactive on the world picker's first page.
        assertFalse(game.widget(K + PREV).active);
        tap(BACK);
        assertEquals("", s.draft.fixedPlace);
        assertFalse(undoActive());

        tap(COORDS_TAB);
        game.click(reach("89901bf953b1"));
        tap("ace3e38874cd");
        tap(COLOUR);
        tap(BACK);
        // Picking the same colour twice leaves a single rule, and one undo clears it.
        tap(COLOUR);
        tap(PALETTE_0);
        tap(COLOUR);
        tap(PALETTE_0);
        assertEquals(Map.of("coord.X.value", HudColors.Rule.solid(0xFF61B8FF)), s.draft.colorRules);
        tap(BACK);
        tap(UNDO);
        assertTrue(s.draft.colorRules.isEmpty());
        assertFalse(undoActive());
    }

    @Test
    void positionGestureIsOneUndoStepAndAClickIsNone() {
        HudSettingsScreen s = open();
        position(SETTINGS_TAB, "c5a2ed6f1658");
        Drawn x = text("X 0");
        // A click without movement changes no offset. A drag records only its final delta,
        // (+5,+4).
        game.run("click " + (x.x() + 2) + " " + (x.y() + 2));
        drag(x.x() + 2, x.y() + 2, x.x() + 12, x.y() + 2, x.x() + 22, x.y() - 3, x.x() + 7, x.y() + 6);
        assertEquals(List.of(5, 4), List.of(s.draft.offsetX, s.draft.offsetY));

        tap(BACK);
        position(SETTINGS_TAB, "d5e2a288144d");
        Drawn day = text("Day 1");
        // Clicking a part selects it without freeing it.
        game.run("click " + (day.x() + 2) + " " + (day.y() + 2));
        assertEquals(Part.DAY, s.selectedPart);
        assertFalse(s.draft.style(Part.DAY).free);

        tap(BACK);
        // A single undo restores the offsets, which shows that the click and the part selection
        // added no steps.
        tap(UNDO);
        assertEquals(List.of(0, 0), List.of(s.draft.offsetX, s.draft.offsetY));
        assertFalse(undoActive());
    }
}
