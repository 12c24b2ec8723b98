// Stand-in for the game's server chunk cache: a loaded chunk without generating one.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public LevelChunk getChunkNow(int x, int z) {
        if (!level.hasChunk(x, z)) return null;
        ChunkPos pos = new ChunkPos(x, z);
        return level.chunks().computeIfAbsent(pos.pack(), ignored -> new LevelChunk(pos));
    }
}
