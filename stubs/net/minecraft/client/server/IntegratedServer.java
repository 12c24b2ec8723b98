// Stand-in for the game's integrated server: its levels, its registries, and the tasks handed to it, run on its step.
package net.minecraft.client.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class IntegratedServer {
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public void execute(Runnable task) { tasks.add(task); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    /**
     * Levels are made on first use here; the game creates them all at startup.
     */
    public ServerLevel level(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(key, registryAccess));
    }

    /** One server step: chunks follow the player, then the queued tasks run. */
    public void tickServer(ResourceKey<Level> playerDimension, BlockPos playerPos) {
        level(playerDimension).setCenter(playerPos);
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
