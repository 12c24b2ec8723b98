// Stand-in for the game's structure start: the structure, the chunk it starts in and its bounding box.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

public record StructureStart(Structure structure, ChunkPos chunkPos, BoundingBox boundingBox) {
    public boolean isValid() { return boundingBox != null; }

    public BoundingBox getBoundingBox() { return boundingBox; }
}
