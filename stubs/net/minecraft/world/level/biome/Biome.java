// Stand-in for the game's biome; levels name biomes by key.
package net.minecraft.world.level.biome;

public class Biome {}
