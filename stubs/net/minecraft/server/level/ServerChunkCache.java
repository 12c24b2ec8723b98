// Stand-in for the game's server chunk cache: a loaded chunk without generating one.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public LevelChunk getChunkNow(int x, int z) {
        if (!level.hasChunk(x, z)) return null;
        return level.chunks().computeIfAbsent(ChunkPos.pack(x, z), ignored -> new LevelChunk());
    }
}
