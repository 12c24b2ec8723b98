// Stand-in for the game's level: its dimension, build height and the blocks set in it.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    public ResourceKey<Level> dimension() { return dimension; }

    protected boolean isOverworld() { return dimension.identifier().toString().equals("minecraft:overworld"); }

    protected boolean isNether() { return dimension.identifier().toString().equals("minecraft:the_nether"); }

    /**
     * Build limits come from the dimension id alone, -64 and 384 in the overworld, 0 and 256
     * elsewhere, not from a dimension type.
     */
    public int getMinY() { return isOverworld() ? -64 : 0; }

    public int getHeight() { return isOverworld() ? 384 : 256; }

    /** Positions outside the build height hold no chunk data. */
    public boolean isLoaded(BlockPos pos) { return pos.getY() >= getMinY() && pos.getY() < getMinY() + getHeight(); }

    public BlockState getBlockState(BlockPos pos) {
        return isLoaded(pos) ? blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()) : Blocks.VOID_AIR.defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (!isLoaded(pos)) return false;
        blocks.put(pos, state);
        return true;
    }
}
