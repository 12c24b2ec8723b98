// Stand-in for the game's launcher and loop: starts the client, runs every "client" entrypoint that the mods'
// fabric.mod.json files name, then takes one command a line from standard input and prints what a player would see.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class Main {
    private final Minecraft minecraft;
    private int mouseX;
    private int mouseY;

    private Main(Minecraft minecraft) { this.minecraft = minecraft; }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("");
        // The game's default window is 854 by 480; this stub defaults to 480 by 270.
        int width = 480, height = 270;
        // Unlike the game's launcher, which ignores options it does not know, any unknown argument
        // throws here; a trailing argument with no value is skipped.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[i + 1]);
                case "--width" -> width = Integer.parseInt(args[i + 1]);
                case "--height" -> height = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        Main game = start(gameDir, width, height);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // In place of the game's render loop, each standard-input line is one command, until end
        // of input or quit.
        for (String line; (line = in.readLine()) != null; ) {
            if (!game.execute(line, System.out)) break;
        }
    }

    /** A new client with a fresh set of listeners, its mods started from their "client" entrypoints. */
    public static Main start(Path gameDir, int width, int height) {
        // Listener lists and HUD elements are cleared first so that a second start in one process
        // begins fresh.
        ClientTickEvents.END_CLIENT_TICK.clear();
        ScreenEvents.AFTER_INIT.clear();
        HudElementRegistry.reset();
        FabricLoader.getInstance().setGameDir(gameDir);
        Main game = new Main(new Minecraft(width, height));
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class))
            mod.onInitializeClient();
        return game;
    }

    public Minecraft minecraft() { return minecraft; }

    /** Runs one command line; false once the game should end. An error prints one line and the game goes on. */
    public boolean execute(String line, PrintStream out) {
        int hash = line.indexOf('#');
        String command = (hash < 0 ? line : line.substring(0, hash)).strip();
        if (command.isEmpty()) return true;
        String[] words = command.split("\\s+");
        try {
            if (words[0].equals("quit")) return false;
            run(words, command, out);
        } catch (RuntimeException ex) {
            out.println("error: " + (ex.getMessage() == null ? ex : ex.getMessage()));
        }
        return true;
    }

    private void run(String[] words, String command, PrintStream out) {
        Screen screen = minecraft.gui.screen();
        switch (words[0]) {
            case "join" -> minecraft.join(dimension(words[1]));
            case "travel" -> inGame(words).travel(dimension(words[1]));
            case "leave" -> minecraft.disconnect();
            case "pos" -> {
                inGame(words).player.setPos(number(words[1]), number(words[2]), number(words[3]));
                if (words.length > 4) minecraft.player.setYRot((float) number(words[4]));
            }
            case "biome" -> inGame(words).level.setBiome(new ResourceKey<>(Identifier.parse(words[1])));
            case "time" -> inGame(words).level.setDayTime(Long.parseLong(words[1]));
            case "rain" -> inGame(words).level.setRaining(on(words[1]));
            case "sky" -> inGame(words).level.setSkyVisible(on(words[1]));
            case "water" -> inGame(words).player.setUnderWater(on(words[1]));
            case "lava" -> inGame(words).player.setInLava(on(words[1]));
            case "block" -> inGame(words).level.setBlockAndUpdate(block(words, 1), Blocks.byId(Identifier.parse(words[4])).defaultBlockState());
            case "structure" -> inGame(words).getSingleplayerServer().level(minecraft.level.dimension()).addStructure(
                    Identifier.parse(words[1]), new BoundingBox(integer(words[2]), integer(words[3]), integer(words[4]),
                            integer(words[5]), integer(words[6]), integer(words[7])));
            case "actionbar" -> minecraft.gui.hud.setOverlayMessage(Component.literal("Action bar"));
            case "tick" -> {
                int count = words.length > 1 ? integer(words[1]) : 1;
                for (int i = 0; i < count; i++) minecraft.tick();
            }
            case "wait" -> {
                try {
                    Thread.sleep(Long.parseLong(words[1]));
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
            case "key" -> key(words[1], screen);
            case "pause" -> minecraft.gui.setScreen(new PauseScreen(true));
            case "modmenu" -> {
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class))
                    minecraft.gui.setScreen(api.getModConfigScreenFactory().create(screen));
            }
            case "move" -> pointer(integer(words[1]), integer(words[2]));
            case "click" -> {
                pointer(integer(words[1]), integer(words[2]));
                MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, 0);
                // A click here is a press and an immediate release at one point, where the game
                // delivers them as separate input events.
                if (open().mouseClicked(event, false) && minecraft.gui.screen() != null)
                    minecraft.gui.screen().mouseReleased(event);
            }
            case "drag" -> {
                pointer(integer(words[1]), integer(words[2]));
                int fromX = mouseX, fromY = mouseY;
                open().mouseClicked(new MouseButtonEvent(fromX, fromY, 0), false);
                pointer(integer(words[3]), integer(words[4]));
                MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, 0);
                open().mouseDragged(event, mouseX - fromX, mouseY - fromY);
                open().mouseReleased(event);
            }
            case "type" -> {
                for (char character : command.substring(command.indexOf(' ') + 1).toCharArray()) open().charTyped(character);
            }
            case "frame" -> {
                GuiGraphicsExtractor graphics = frame();
                Screen shown = minecraft.gui.screen();
                out.println("screen " + (shown == null ? "none" : shown.getClass().getSimpleName()));
                graphics.drawn().stream().filter(drawn -> !drawn.kind().equals("fill")).forEach(out::println);
                out.println("fills " + graphics.drawn().stream().filter(drawn -> drawn.kind().equals("fill")).count());
            }
            case "widgets" -> {
                for (AbstractWidget widget : open().children())
                    out.printf("widget %d %d %d %d%s \"%s\"%n", widget.getX(), widget.getY(), widget.getWidth(),
                            widget.getHeight(), widget.active ? "" : " inactive", widget.getMessage().getString());
            }
            default -> throw new IllegalArgumentException("Unknown command " + words[0]);
        }
    }

    /** Draws one frame, HUD then screen, with the pointer where it stands. */
    public GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.gui.width(), minecraft.gui.height());
        minecraft.gui.extractRenderState(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    private void key(String name, Screen screen) {
        switch (name) {
            case "f1" -> minecraft.gui.hud.toggleHidden();
            case "f3" -> minecraft.getDebugOverlay().toggleOverlay();
            case "escape", "enter", "backspace", "left", "right" -> {
                int code = switch (name) {
                    case "escape" -> InputConstants.KEY_ESCAPE;
                    case "enter" -> InputConstants.KEY_ENTER;
                    case "backspace" -> InputConstants.KEY_BACKSPACE;
                    case "left" -> InputConstants.KEY_LEFT;
                    default -> InputConstants.KEY_RIGHT;
                };
                // Without a screen, Escape opens the pause menu and other keys press the mappings bound to them.
                if (screen == null && code == InputConstants.KEY_ESCAPE) minecraft.gui.setScreen(new PauseScreen(true));
                else if (screen == null) KeyMapping.ALL.values().stream()
                        .filter(mapping -> mapping.getKey().getValue() == code).forEach(KeyMapping::click);
                else screen.keyPressed(new KeyEvent(code, 0, 0));
            }
            default -> {
                KeyMapping mapping = KeyMapping.ALL.get(name);
                if (mapping == null) throw new IllegalArgumentException("No key mapping " + name);
                // While a screen is open, its key goes to the screen, as in the game, and the mapping is not pressed.
                if (screen != null) screen.keyPressed(new KeyEvent(mapping.getKey().getValue(), 0, 0));
                else mapping.click();
            }
        }
    }

    private Screen open() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) throw new IllegalStateException("No screen is open");
        return screen;
    }

    private Minecraft inGame(String[] words) {
        if (minecraft.level == null) throw new IllegalStateException("Not in a world: " + words[0]);
        return minecraft;
    }

    /** The game draws every frame, so what the pointer reaches is the screen as drawn with the pointer there. */
    private void pointer(int x, int y) {
        mouseX = x;
        mouseY = y;
        frame();
    }

    private BlockPos block(String[] words, int from) {
        return new BlockPos(integer(words[from]), integer(words[from + 1]), integer(words[from + 2]));
    }

    private static ResourceKey<Level> dimension(String id) { return new ResourceKey<>(Identifier.parse(id)); }

    private static boolean on(String value) {
        return switch (value) {
            case "on" -> true;
            case "off" -> false;
            default -> throw new IllegalArgumentException("Expected on or off: " + value);
        };
    }

    private static double number(String value) { return Double.parseDouble(value); }

    private static int integer(String value) { return Integer.parseInt(value); }
}
