// Stand-in for the game's typed registry key: the id of a level, a biome or a registry.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {}
