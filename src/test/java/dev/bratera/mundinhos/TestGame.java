/*
 * Starts a Main game in the test's own directory at 480×270 and gives it a small driving API. The
 * first start can write the config file before Main starts, so the game loads that config at
 * startup. Commands go to Main.execute, and their printed output comes back as a string. Queries
 * read the latest frame's drawn records, the open screen's widgets or the saved config file. Each
 * query reads the current state again, so call it after the commands it should reflect.
 */
package dev.bratera.mundinhos;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;

/** The stand-in game started as its Main starts it, in a test's own game directory, driven by Main's commands. */
public final class TestGame {
    public final Main main;
    public final Minecraft minecraft;
    public final Path dir;

    private TestGame(Path dir) {
        this.dir = dir;
        this.main = Main.start(dir, 480, 270);
        this.minecraft = main.minecraft();
    }

    public static TestGame start(Path dir) { return new TestGame(dir); }

    /** Starts with this config file already saved. */
    public static TestGame start(Path dir, String configJson) {
        try {
            Files.createDirectories(dir.resolve("config"));
            // Written before Main starts so the game reads this config at startup instead of its
            // defaults.
            Files.writeString(dir.resolve("config/mundinhos-hud.json"), configJson);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return new TestGame(dir);
    }

    /** Runs Main's commands and returns what they printed. */
    public String run(String... commands) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An autoflush UTF-8 stream, so everything each command printed is in bytes when the loop
        // ends.
        PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        for (String command : commands) main.execute(command, out);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    public GuiGraphicsExtractor frame() { return main.frame(); }

    public List<GuiGraphicsExtractor.Drawn> drawn(String kind) {
        // Reads the latest frame each call; kind is a name such as "text", "blit" or "fill".
        return frame().drawn().stream().filter(drawn -> drawn.kind().equals(kind)).toList();
    }

    public List<String> texts() { return drawn("text").stream().map(GuiGraphicsExtractor.Drawn::text).toList(); }

    /** The open screen's first widget whose message is this text. */
    public AbstractWidget widget(String message) {
        // Throws an AssertionError rather than returning null when no widget matches.
        return minecraft.gui.screen().children().stream().filter(widget -> widget.getMessage().getString().equals(message))
                .findFirst().orElseThrow(() -> new AssertionError("No widget " + message));
    }

    /**
     * Clicks 2 px inside the widget's top-left corner, which lands on the widget at any size of at
     * least 3 px.
     */
    public void click(AbstractWidget widget) { run("click " + (widget.getX() + 2) + " " + (widget.getY() + 2)); }

    public void click(String message) { click(widget(message)); }

    public Path configFile() { return dir.resolve("config/mundinhos-hud.json"); }

    public JsonObject saved() {
        try {
            // Parses the file as saved right now; it fails if the file is missing or its top level
            // is not a JSON object.
            return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
