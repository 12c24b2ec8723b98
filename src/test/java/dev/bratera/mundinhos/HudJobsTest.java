/*
 * Drives a TestGame through text commands and checks what the HUD drew: texts, blits and fills,
 * with their positions and colours. Most tests start a game from a config fragment, run commands
 * and ticks, then read the first drawn text or a single drawn record. Separate games use
 * subfolders of the temporary directory, so each reads its own config file. The checks also read
 * the shared MundinhosClient state, TRANSITION and SNAPSHOT, which the latest game sets.
 */
package dev.bratera.mundinhos;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import dev.bratera.mundinhos.screen.HudSettingsScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudJobsTest {
    /**
     * A config fragment that keeps only the PLACE part, so the first text drawn is the place name.
     */
    private static final String PLACE = "\"order\":[\"PLACE\"]";
    /**
     * A fill colour the weather part is expected to use by day and not at night.
     */
    private static final int ACCENT = 0xFF61B8FF;

    /**
     * Wraps the fragment in a version 3 config's current object and starts the game with it saved.
     */
    private static TestGame game(Path dir, String current) {
        return TestGame.start(dir, "{\"version\":3,\"current\":{" + current + "}}");
    }

    /** Runs the commands and one tick, then returns the first text the HUD draws. */
    private static String seen(TestGame game, String... commands) {
        game.run(commands);
        game.run("tick");
        // Throws NoSuchElementException when nothing was drawn, so an empty HUD fails the calling
        // test.
        return game.texts().getFirst();
    }

    /** The texture asset of the world icon (its second blit; the first is the shadow). */
    private static String icon(TestGame game) {
        // Strips everything up to the last slash and the .png ending, so a path ending in
        // biome.png gives "biome".
        return game.drawn("blit").get(1).text().replaceAll(".*/|\\.png", "");
    }

    private static Drawn text(TestGame game, String text) {
        return game.drawn("text").stream().filter(d -> d.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("No text " + text + " in " + game.texts()));
    }

    /** What the HUD layers alone draw, without the open screen. */
    private static List<Drawn> hudOnly(TestGame game) {
        // A fresh extractor of the game's 480×270 size, filled only by the registered HUD elements
        // with delta 0. The open screen therefore adds nothing to it.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(480, 270);
        for (HudElement element : HudElementRegistry.elements()) element.extractRenderState(graphics, 0);
        return graphics.drawn();
    }

    private static Screen screen(TestGame game) { return game.minecraft.gui.screen(); }

    // Job 1
    @Test
    void hudDrawsDefaultPartsInOrderAboveTheHotbar(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        game.run("join minecraft:overworld", "pos 10.5 70 -3.2", "tick 2");
        // Coordinates are floored: 10.5 shows as 10 and -3.2 as -4.
        assertEquals(List.of("X 10", " ", "Y 70", " ", "Z -4", "|", "Day 1", "06:00"), game.texts());
        Drawn first = text(game, "X 10"), day = text(game, "Day 1"), time = text(game, "06:00");
        Drawn world = game.drawn("blit").get(1);
        assertTrue(first.x() < day.x() && day.x() < world.x() && world.x() < time.x());
        // When the row's left edge and its right end (time's x plus its 30 px) add up to 480, the
        // row has equal margins on both sides.
        assertEquals(480, first.x() + time.x() + 30, "row centred horizontally");
        assertEquals(198, day.y(), "centred 68 px above the bottom");
        game.run("pos -20 5 7", "tick");
        assertEquals("X -20", game.texts().getFirst());
    }

    // Job 2
    @Test
    void detectsPlacesShownInPlaceTextAndWorldIcon(@TempDir Path dir) {
        // settleMs 0 lets each place change show on the next tick. The settle test below shows
        // that a positive settleMs holds a change back.
        TestGame game = game(dir, "\"order\":[\"PLACE\",\"WORLD\"],\"settleMs\":0,\"motion\":\"NONE\"");
        game.run("join minecraft:overworld");
        assertEquals("Desert", seen(game, "biome minecraft:desert"));
        assertEquals("biome", icon(game));
        // With the sky closed, depth picks the cave kind: y 30 gives stone, y -10 deepslate, and
        // water or lava override both.
        assertEquals("Stone Cave", seen(game, "sky off", "pos 0 30 0"));
        assertEquals("environment", icon(game));
        assertEquals("Deepslate Cave", seen(game, "pos 0 -10 0"));
        assertEquals("Flooded Cave", seen(game, "water on"));
        assertEquals("Lava Cave", seen(game, "water off", "lava on"));
        assertEquals("The Void", seen(game, "pos 0 -80 0"));
        game.run("join minecraft:the_nether");
        assertEquals("Nether Roof", seen(game, "pos 0 130 0"));
        assertEquals("Nether Lava Ocean", seen(game, "pos 0 40 0", "lava on"));
        assertEquals("environment", icon(game));

        // A second game in its own subfolder, so its fixedPlace config does not touch the first
        // game.
        TestGame fixed = game(dir.resolve("fixed"), "\"order\":[\"PLACE\",\"WORLD\"],\"fixedPlace\":\"structure.igloo\"");
        assertEquals("Igloo", seen(fixed, "join minecraft:overworld"));
        assertEquals("structure", icon(fixed));
    }

    // Job 3
    @Test
    void structureComesFromTheIntegratedServerEveryTwentyTicks(@TempDir Path dir) {
        TestGame game = game(dir, PLACE);
        // tick 19 plus the one tick in seen reaches tick 20, when the query goes out; the answer
        // only shows on the tick after that.
        game.run("join minecraft:overworld", "structure minecraft:igloo -5 60 -5 5 75 5", "tick 19");
        assertEquals("Plains", seen(game), "queried on tick 20, answered by the server on its next step");
        assertEquals("Igloo", seen(game));
        // Moving to x 16 drops the structure, while the later test keeps it at x 15.
        assertEquals("Plains", seen(game, "pos 16 64 0"), "not used 16 blocks away");
    }

    // Job 4
    @Test
    void nearbyHintsNamePortalRoomTrialChambersAndGeodes(@TempDir Path dir) {
        TestGame game = game(dir, PLACE + ",\"nearbyHints\":true");
        // tick 8 plus the tick in seen makes 9, one short of the 10-tick rescan, so the frame
        // still shows the old place.
        game.run("join minecraft:overworld", "block 2 66 -4 minecraft:end_portal_frame", "tick 8");
        assertEquals("Plains", seen(game), "rescanned only every 10 ticks");
        assertEquals("Portal Room", seen(game));
        // Each step clears the last block, places the next one and runs 9 ticks, so the tick in
        // seen is the tenth and triggers a rescan.
        game.run("block 2 66 -4 minecraft:air", "block -4 62 4 minecraft:trial_spawner", "tick 9");
        assertEquals("Trial Chambers", seen(game));
        game.run("block -4 62 4 minecraft:air", "block 4 68 0 minecraft:amethyst_block", "tick 9");
        assertEquals("Plains", seen(game), "amethyst without calcite");
        game.run("block 0 62 2 minecraft:calcite", "tick 9");
        assertEquals("Amethyst Geode", seen(game));
        game.run("block 0 62 2 minecraft:air", "block 3 64 0 minecraft:calcite", "tick 9");
        assertEquals("Plains", seen(game), "only every second block is sampled");
    }

    // Job 5
    @Test
    void placeChangeWaitsTravelSwapsAtOnceReconnectResets(@TempDir Path dir) {
        var transition = MundinhosClient.TRANSITION;
        // settleMs 200 delays a biome change; durationMs 1800 is the transition length passed to
        // progress below.
        TestGame game = game(dir, "\"settleMs\":200,\"durationMs\":1800");
        game.run("join minecraft:overworld", "tick", "biome minecraft:desert", "tick");
        assertEquals("biome.plains", transition.current(), "waits settleMs");
        // 250 ms is past the 200 ms settle time, so the desert becomes current.
        game.run("wait 250", "tick");
        assertEquals("biome.desert", transition.current());
        game.run("travel minecraft:the_nether", "biome minecraft:nether_wastes", "tick");
        assertEquals("biome.nether_wastes", transition.current(), "a dimension change swaps at once");
        assertEquals("biome.desert", transition.previous());
        // progress below 1 means the swap started a transition that is still running.
        assertTrue(transition.progress(MundinhosClient.now(), 1800) < 1);
        // After leaving and joining again, current and previous are both the new place and
        // progress is complete.
        game.run("leave", "tick", "join minecraft:overworld", "tick");
        assertEquals("biome.plains", transition.current());
        assertEquals("biome.plains", transition.previous());
        assertEquals(1.0, transition.progress(MundinhosClient.now(), 1800), "a reconnect starts no transition");
    }

    // Job 6
    @Test
    void nightShowsMoonTintsWorldAndStartsMoonEntrance(@TempDir Path dir) {
        TestGame weather = game(dir, "\"order\":[\"WEATHER\"]");
        weather.run("join minecraft:overworld", "tick");
        assertTrue(weather.drawn("fill").stream().anyMatch(d -> d.color() == ACCENT), "sun by day");
        // time 13000 is night, so the sun fill in ACCENT gives way to moon fills.
        weather.run("join minecraft:overworld", "time 13000", "tick");
        List<Drawn> moon = weather.drawn("fill");
        assertFalse(moon.isEmpty());
        assertTrue(moon.stream().noneMatch(d -> d.color() == ACCENT), "moon instead of sun at night");

        TestGame world = game(dir.resolve("world"), "\"order\":[\"WORLD\"]");
        world.run("join minecraft:overworld", "tick");
        // By day the world icon blit has no tint and no sky fill is drawn.
        assertEquals(0xFFFFFFFF, world.drawn("blit").get(1).color());
        assertTrue(world.drawn("fill").isEmpty());
        // Long.MIN_VALUE marks a moon entrance that has not started.
        assertEquals(Long.MIN_VALUE, MundinhosClient.SNAPSHOT.moonStartedAt());
        world.run("time 11998", "tick");
        assertEquals(Long.MIN_VALUE, MundinhosClient.SNAPSHOT.moonStartedAt());
        // Night begins between the tick at time 11998 and this next tick, while the player is in
        // the world, so the entrance starts.
        world.run("tick");
        assertNotEquals(Long.MIN_VALUE, MundinhosClient.SNAPSHOT.moonStartedAt(), "night began in this world");

        // Joining when it is already night starts no entrance, but it does tint the icon and draw
        // the night sky.
        world.run("join minecraft:overworld", "time 13000", "tick");
        assertEquals(Long.MIN_VALUE, MundinhosClient.SNAPSHOT.moonStartedAt(), "already night on joining");
        assertNotEquals(0xFFFFFFFF, world.drawn("blit").get(1).color(), "night tint");
        assertFalse(world.drawn("fill").isEmpty(), "night sky");
        // In a cave with the sky closed the night look is dropped.
        world.run("sky off", "pos 0 30 0", "tick");
        assertEquals(0xFFFFFFFF, world.drawn("blit").get(1).color(), "no night look in a cave");
        assertTrue(world.drawn("fill").isEmpty());
    }

    // Job 7
    @Test
    void hudVisibilityFollowsToggleF1F3EditorsAndActionBar(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        game.run("join minecraft:overworld", "tick");
        assertEquals(198, text(game, "Day 1").y());
        // The toggle key writes enabled to the saved file at once and hides all HUD text.
        game.run("key key.mundinhos_hud.toggle", "tick");
        assertFalse(game.saved().getAsJsonObject("current").get("enabled").getAsBoolean());
        assertTrue(game.texts().isEmpty());
        game.run("key key.mundinhos_hud.toggle", "tick");
        assertTrue(game.saved().getAsJsonObject("current").get("enabled").getAsBoolean());
        assertFalse(game.texts().isEmpty());

        game.run("key f1");
        assertTrue(game.texts().isEmpty(), "F1 hides");
        game.run("key f1", "tick", "key f3");
        assertTrue(game.texts().isEmpty(), "F3 hides with hideWithDebug");
        game.run("key f3", "tick", "key key.mundinhos_hud.settings", "tick");
        assertInstanceOf(HudSettingsScreen.class, screen(game));
        // hudOnly leaves out the screen's own drawing, so only the HUD's hiding under the editor
        // is checked.
        assertTrue(hudOnly(game).isEmpty(), "hidden under an editor screen");
        game.run("key escape", "tick");
        assertFalse(hudOnly(game).isEmpty());

        // An action bar message raises the hotbar-anchored row by 14 px, from 198 to 184.
        game.run("actionbar", "tick");
        assertEquals(184, text(game, "Day 1").y(), "raised over the action bar");
        // That tick and these 59 make 60 ticks after the message, by which time the row is back at
        // 198.
        game.run("tick 59");
        assertEquals(198, text(game, "Day 1").y());

        // A separate game with hideWithDebug off, checked only against F3.
        TestGame debug = game(dir.resolve("debug"), "\"hideWithDebug\":false");
        debug.run("join minecraft:overworld", "tick", "key f3", "tick");
        assertFalse(debug.texts().isEmpty(), "F3 leaves it shown without hideWithDebug");
    }

    // Job 8
    @Test
    void settingsOpenFromKeyPauseMenuAndModMenu(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // backspace opens the settings with the key's default binding.
        game.run("join minecraft:overworld", "tick", "key backspace", "tick");
        assertInstanceOf(HudSettingsScreen.class, screen(game), "the settings key's default key opens them");
        game.run("key escape");
        assertNull(screen(game));

        game.run("pause");
        // The pause screen's settings button is found by its position: 114 px from the right edge
        // and 6 px down.
        AbstractWidget button = screen(game).children().stream()
                .filter(w -> w.getX() == 480 - 114 && w.getY() == 6).findFirst().orElseThrow();
        game.click(button);
        assertInstanceOf(HudSettingsScreen.class, screen(game));
        game.run("key escape");
        // Escape goes back to the screen the settings were opened from.
        assertInstanceOf(PauseScreen.class, screen(game), "the pause screen is the parent");

        game.run("modmenu");
        assertInstanceOf(HudSettingsScreen.class, screen(game));
        game.run("key escape");
        assertInstanceOf(PauseScreen.class, screen(game));
    }

    @Test
    void caveRulesExclusionsAndTheVoid(@TempDir Path dir) {
        TestGame game = game(dir, PLACE);
        game.run("join minecraft:overworld", "sky off");
        // With the sky closed, y 57 is still not a cave and y 56 is; the message gives the rule as
        // at most 6 below sea level.
        assertEquals("Plains", seen(game, "pos 0 57 0"), "not more than 6 below sea level");
        assertEquals("Stone Cave", seen(game, "pos 0 56 0"));
        assertEquals("Deepslate Cave", seen(game, "pos 0 -1 0"));
        assertEquals("Plains", seen(game, "sky on"), "open sky is no cave");
        // Water turns cave places into the flooded one but leaves a surface biome as it is.
        assertEquals("Plains", seen(game, "pos 0 64 0", "water on"), "water floods only cave ids");
        // A biome from another namespace falls back to the dimension name.
        assertEquals("Overworld", seen(game, "biome terralith:moss"));
        game.run("sky off", "pos 0 30 0");
        assertEquals("Lush Caves", seen(game, "biome minecraft:lush_caves"));
        assertEquals("Dripstone Caves", seen(game, "biome minecraft:dripstone_caves"));
        assertEquals("Deep Dark", seen(game, "biome minecraft:deep_dark", "water off", "lava on"));
        game.run("lava off", "join minecraft:the_nether", "lava on");
        // In the Nether, y -9 is the void while y -8 is still the lava ocean.
        assertEquals("The Void", seen(game, "pos 0 -9 0"), "the void wins over the lava ocean");
        assertEquals("Nether Lava Ocean", seen(game, "pos 0 -8 0"));
    }

    @Test
    void fixedPlaceNeedsCatalogAndStructureResultIsDropped(@TempDir Path dir) {
        TestGame unknown = game(dir.resolve("unknown"), PLACE + ",\"fixedPlace\":\"structure.nowhere\"");
        // A fixedPlace id missing from the catalog is ignored and detection goes on as usual.
        assertEquals("Plains", seen(unknown, "join minecraft:overworld"));
        TestGame known = game(dir.resolve("known"), PLACE + ",\"fixedPlace\":\"biome.desert\"");
        // A catalogued fixedPlace still shows at y -80, where the void would otherwise be shown.
        assertEquals("Desert", seen(known, "join minecraft:overworld", "pos 0 -80 0"), "wins over the void");

        TestGame game = game(dir.resolve("structure"), PLACE);
        game.run("join minecraft:overworld", "structure minecraft:igloo -5 60 -5 5 75 5", "tick 20");
        assertEquals("Igloo", seen(game));
        // x 15 stays within the structure's range; in the earlier structure test, x 16 falls
        // outside it.
        assertEquals("Igloo", seen(game, "pos 15 64 0"), "kept within 16 blocks of the sample");
        game.run("travel minecraft:the_nether", "tick");
        // The place is checked after coming back to the overworld, so the structure result kept
        // from before the trip must be gone.
        assertEquals("Plains", seen(game, "travel minecraft:overworld"), "dropped after a dimension change");
    }

    @Test
    void rendererPlacesFreePartsSkipsHiddenOnesAndAnchorsAtHotbar(@TempDir Path dir) {
        TestGame free = game(dir.resolve("free"), "\"modules\":{\"TIME\":{\"free\":true,\"anchor\":\"TOP_RIGHT\",\"x\":-8,\"y\":8}}");
        free.run("join minecraft:overworld", "tick");
        Drawn time = text(free, "06:00");
        // TOP_RIGHT with x -8 puts the 30 px time text at 480 - 4 - 8 - 30 = 438: 4 px margin, 8
        // px offset, then the text width.
        assertEquals(480 - 4 - 8 - 30, time.x());
        assertEquals(14, time.y());
        // X 0 at x 174 with a 132 px row gives 174 * 2 + 132 = 480, so the row is centred after
        // the free part leaves it.
        assertEquals(480, text(free, "X 0").x() * 2 + 132, "the row is centred without the free part");

        TestGame hidden = game(dir.resolve("hidden"),
                "\"order\":[\"COORDS\",\"WORLD\",\"DAY\",\"TIME\"],\"icon\":\"NONE\",\"showTimeText\":false");
        hidden.run("join minecraft:overworld", "tick");
        List<Drawn> withHidden = hidden.frame().drawn();
        TestGame plain = game(dir.resolve("plain"), "\"order\":[\"COORDS\",\"DAY\"]");
        plain.run("join minecraft:overworld", "tick");
        assertEquals(plain.frame().drawn(), withHidden, "hidden parts take no space");

        TestGame corner = game(dir.resolve("corner"), "\"anchor\":\"TOP_LEFT\"");
        corner.run("join minecraft:overworld", "actionbar", "tick");
        assertEquals(4, text(corner, "X 0").x());
        // Unlike the hotbar anchor, TOP_LEFT stays at y 6 even with an action bar message.
        assertEquals(6, text(corner, "X 0").y(), "only the hotbar anchor is raised over the action bar");
        TestGame hotbar = game(dir.resolve("hotbar"), "\"offsetY\":-10");
        hotbar.run("join minecraft:overworld", "tick");
        // offsetY -10 moves the default row from 198 to 188.
        assertEquals(188, text(hotbar, "Day 1").y());
    }
}
