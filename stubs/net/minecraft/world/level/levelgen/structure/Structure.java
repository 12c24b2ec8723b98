// Stand-in for the game's structure type; its id comes from the structure registry.
package net.minecraft.world.level.levelgen.structure;

public class Structure {}
