// Stand-in for the game client: its GUI and font, the level and player it shows, the connection and the integrated
// server, and the client tick.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;
    public final Gui gui;
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    private ClientPacketListener connection;
    private IntegratedServer server;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();

    public Minecraft(int width, int height) {
        instance = this;
        gui = new Gui(this, width, height);
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return connection; }

    public IntegratedServer getSingleplayerServer() { return server; }

    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }

    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }

    /** A new integrated world and connection, with the player at 0 64 0. */
    public void join(ResourceKey<Level> dimension) {
        server = new IntegratedServer();
        connection = new ClientPacketListener();
        level = null;
        player = new LocalPlayer();
        player.setPos(0, 64, 0);
        travel(dimension);
    }

    /** A new client level in another dimension, on the same connection; the day's time carries over. */
    public void travel(ResourceKey<Level> dimension) {
        long time = level == null ? 0 : level.getOverworldClockTime();
        level = new ClientLevel(dimension);
        level.setDayTime(time);
        server.level(dimension);
    }

    public void disconnect() {
        level = null;
        player = null;
        connection = null;
        server = null;
    }

    public void tick() {
        gui.hud.tick();
        if (level != null) level.tickTime();
        if (server != null && level != null) server.tickServer(level.dimension(), player.blockPosition());
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
    }
}
