// Stand-in for the game's block: its id and default state.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Identifier id;
    private final BlockState defaultState = new BlockState(this);

    public Block(Identifier id) { this.id = id; }

    public Identifier id() { return id; }

    public BlockState defaultBlockState() { return defaultState; }
}
