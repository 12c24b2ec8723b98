// Stand-in for the game's structure manager: which structure starts reach a position's chunk.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) { this.level = level; }

    /** For each structure, the packed chunks holding starts whose box overlaps the chunk of pos. */
    public Map<Structure, Set<Long>> getAllStructuresAt(BlockPos pos) {
        ChunkPos chunk = ChunkPos.containing(pos);
        int minX = chunk.x() << 4, minZ = chunk.z() << 4;
        Map<Structure, Set<Long>> result = new LinkedHashMap<>();
        level.chunks().forEach((packed, levelChunk) -> levelChunk.getAllStarts().forEach((structure, start) -> {
            if (start.getBoundingBox().intersects(minX, minZ, minX + 15, minZ + 15))
                result.computeIfAbsent(structure, ignored -> new LinkedHashSet<>()).add(packed);
        }));
        return result;
    }
}
