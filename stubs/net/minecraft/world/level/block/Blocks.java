// Stand-in for the game's block registry: the blocks the mod names, and any other id on first use.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Blocks {
    private static final Map<Identifier, Block> BY_ID = new HashMap<>();
    public static final Block AIR = byId(Identifier.parse("air"));
    public static final Block VOID_AIR = byId(Identifier.parse("void_air"));
    public static final Block END_PORTAL_FRAME = byId(Identifier.parse("end_portal_frame"));
    public static final Block TRIAL_SPAWNER = byId(Identifier.parse("trial_spawner"));
    public static final Block AMETHYST_BLOCK = byId(Identifier.parse("amethyst_block"));
    public static final Block BUDDING_AMETHYST = byId(Identifier.parse("budding_amethyst"));
    public static final Block CALCITE = byId(Identifier.parse("calcite"));

    /**
     * An unknown id gets a new block, unlike the game's block registry, which gives air.
     */
    public static synchronized Block byId(Identifier id) { return BY_ID.computeIfAbsent(id, ignored -> new Block()); }

    private Blocks() {}
}
