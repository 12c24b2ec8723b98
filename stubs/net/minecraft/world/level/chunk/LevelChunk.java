// Stand-in for the game's chunk: the structure starts that sit in it.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class LevelChunk {
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    public StructureStart getStartForStructure(Structure structure) { return starts.get(structure); }

    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); }

    public Map<Structure, StructureStart> getAllStarts() { return starts; }
}
