// Stand-in for the game's server level: its chunks, loaded within view distance of the player, and the structures
// started in them.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ServerLevel extends Level {
    /**
     * Fixed here; the game takes its view distance from settings.
     */
    public static final int VIEW_DISTANCE = 8;
    private final RegistryAccess registryAccess;
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final StructureManager structureManager = new StructureManager(this);
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private ChunkPos center = new ChunkPos(0, 0);

    public ServerLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension);
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    public StructureManager structureManager() { return structureManager; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public boolean hasChunk(int x, int z) {
        return Math.abs(x - center.x()) <= VIEW_DISTANCE && Math.abs(z - center.z()) <= VIEW_DISTANCE;
    }

    public Map<Long, LevelChunk> chunks() { return chunks; }

    /** The player's chunk, around which chunks are loaded. */
    public void setCenter(BlockPos pos) { center = ChunkPos.containing(pos); }

    /** A start of the structure id with this box, in the chunk of the box's lowest corner. */
    public void addStructure(Identifier id, BoundingBox box) {
        Structure structure = registryAccess.lookupOrThrow(Registries.STRUCTURE).getOrRegister(id, Structure::new);
        ChunkPos chunk = new ChunkPos(box.minX() >> 4, box.minZ() >> 4);
        chunks.computeIfAbsent(chunk.pack(), ignored -> new LevelChunk())
                .setStartForStructure(structure, new StructureStart(structure, chunk, box));
    }
}
