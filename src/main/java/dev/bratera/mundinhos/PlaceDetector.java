/*
 * Builds the HUD snapshot from the client player and level, choosing a place id in rising
 * priority. The order runs from catalog biome or dimension default, through the Nether and
 * Overworld environment overrides and the void, to a structure found on the integrated server, a
 * nearby-block hint, and finally the configured fixed place. The tick counter spaces out the work:
 * structure queries run every 20th sample and block scans every 10th. Structure lookups run on the
 * server thread and publish through the atomic reference, and the atomic flag keeps one query in
 * flight; clear drops all of this state.
 */
package dev.bratera.mundinhos;

import dev.bratera.mundinhos.core.HudConfig;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Detecta o lugar atual do jogador; estruturas são consultadas no servidor integrado. */
public final class PlaceDetector {
    /**
     * Records where, in which dimension and for which client level a result was computed, so stale
     * results can be rejected.
     */
    private record Found(String dimension, BlockPos sampledAt, String id, Object world) {}

    private final AtomicReference<Found> found = new AtomicReference<>();
    private final AtomicBoolean querying = new AtomicBoolean();
    private String lastDimension = "";
    /**
     * Counts only the samples that need a place.
     */
    private int ticks;

    public void clear() {
        found.set(null);
        lastDimension = "";
        ticks = 0;
        hint = "";
    }

    public HudSnapshot sample(Minecraft minecraft, HudConfig config, boolean needsPlace) {
        if (minecraft.level == null || minecraft.player == null) {
            clear();
            return null;
        }
        ClientLevel level = minecraft.level;
        BlockPos pos = minecraft.player.blockPosition();
        String dimension = level.dimension().identifier().toString();
        // Without place detection, the state is cleared once, and both biome and place become the
        // dimension default.
        if (!needsPlace) {
            if (ticks != 0) clear();
            String place = fallback(dimension);
            return new HudSnapshot(minecraft.player.getX(), minecraft.player.getY(),
                    minecraft.player.getZ(), minecraft.player.getYRot(),
                    level.getOverworldClockTime(), place, place, dimension, level.isRaining());
        }
        ticks++;

        // Entering another dimension drops the structure result and the hint.
        if (!dimension.equals(lastDimension)) {
            found.set(null);
            hint = "";
            lastDimension = dimension;
        }

        // Only vanilla biomes become ids: plains gives "biome.plains", and a modded biome falls
        // back to the dimension default.
        String biome = level.getBiome(pos).unwrapKey()
                .filter(key -> key.identifier().getNamespace().equals("minecraft"))
                .map(key -> "biome." + key.identifier().getPath())
                .orElse(fallback(dimension));
        String place = PlaceCatalog.contains(biome) ? biome : fallback(dimension);
        if (dimension.equals("minecraft:the_nether")) {
            if (pos.getY() >= 128) place = "environment.nether_roof";
            else if (minecraft.player.isInLava()) place = "environment.nether_lava_ocean";
        } else if (dimension.equals("minecraft:overworld")
                && !biome.equals("biome.lush_caves") && !biome.equals("biome.dripstone_caves")
                && !biome.equals("biome.deep_dark")) {
            // With sea level 63 a cave needs y below 57 and no sky, and below y 0 it counts as
            // deepslate. Lush caves, dripstone caves and deep dark skip these overrides and keep
            // their biome.
            if (pos.getY() < level.getSeaLevel() - 6 && !level.canSeeSky(pos))
                place = pos.getY() < 0 ? "environment.deepslate_cave" : "environment.stone_cave";
            // Flooding only refines a cave chosen just above, so being underwater elsewhere keeps
            // the biome.
            if (place.startsWith("environment.") && minecraft.player.isUnderWater())
                place = "environment.flooded_cave";
            if (minecraft.player.isInLava()) place = "environment.lava_cave";
        }
        // Applies in every dimension, so with min Y -64 it means y below -72.
        if (pos.getY() < level.getMinY() - 8) place = "environment.physical_void";

        if (config.detectStructures) {
            if (ticks % 20 == 0) queryIntegrated(minecraft, dimension, pos.immutable());
            Found current = found.get();
            // The result counts only when it is non-empty, comes from the same level object and
            // dimension, and was sampled within 16 blocks (squared distance under 256).
            if (current != null && current.world == level && current.dimension.equals(dimension)
                    && current.sampledAt.distSqr(pos) < 256 && !current.id.isEmpty())
                place = current.id;
        }
        // The hint is refreshed every 10th sample and reused in between, and it outranks
        // structures.
        if (config.nearbyHints && ticks % 10 == 0) hint = nearby(level, pos);
        if (config.nearbyHints && !hint.isEmpty() && PlaceCatalog.contains(hint))
            place = hint;
        if (!config.fixedPlace.isBlank() && PlaceCatalog.contains(config.fixedPlace))
            place = config.fixedPlace;
        return new HudSnapshot(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ(),
                minecraft.player.getYRot(), level.getOverworldClockTime(), biome, place,
                dimension, level.isRaining());
    }

    private String hint = "";

    private void queryIntegrated(Minecraft minecraft, String dimension, BlockPos pos) {
        var server = minecraft.getSingleplayerServer();
        // Only singleplayer has a server to ask, and compareAndSet skips the call while a query is
        // already queued or running.
        if (server == null || !querying.compareAndSet(false, true)) return;
        // The client level and its dimension key are captured here, on the client thread, for use
        // inside the server task.
        var level = minecraft.level;
        var dimensionKey = level.dimension();
        server.execute(() -> {
            try {
                ServerLevel serverLevel = server.getLevel(dimensionKey);
                String result = "";
                // Shifting by 4 turns block coordinates into chunk coordinates, rounding down for
                // negatives, so x -1 lands in chunk -1.
                if (serverLevel != null && serverLevel.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
                    var registry = serverLevel.registryAccess().lookupOrThrow(Registries.STRUCTURE);
                    outer:
                    for (var structureEntry : serverLevel.structureManager().getAllStructuresAt(pos).entrySet()) {
                        Structure structure = structureEntry.getKey();
                        var chunkIterator = structureEntry.getValue().iterator();
                        while (chunkIterator.hasNext()) {
                            ChunkPos chunk = ChunkPos.unpack(chunkIterator.next());
                            LevelChunk levelChunk = serverLevel.getChunkSource()
                                    .getChunkNow(chunk.x(), chunk.z());
                            if (levelChunk == null) continue;
                            StructureStart start = levelChunk.getStartForStructure(structure);
                            if (start != null && start.isValid() &&
                                    start.getBoundingBox().isInside(pos)) {
                                Identifier structureId = registry.getKey(structure);
                                if (structureId != null && structureId.getNamespace().equals("minecraft")) {
                                    var candidate = "structure." + structureId.getPath();
                                    if (PlaceCatalog.contains(candidate)) {
                                        result = candidate;
                                        break outer;
                                    }
                                }
                            }
                        }
                    }
                }
                // An empty result is still published, marking the position as checked with nothing
                // found.
                found.set(new Found(dimension, pos, result, level));
            } finally {
                // Clearing the flag in finally lets the next query run even if this one throws.
                querying.set(false);
            }
        });
    }

    private static String nearby(Level level, BlockPos pos) {
        boolean amethyst = false, calcite = false;
        // Samples every second block, with 5 x, 4 y and 5 z offsets for 100 positions in all. A
        // portal frame or a trial spawner returns at once, while a geode needs both amethyst and
        // calcite.
        for (int x = -4; x <= 4; x += 2) for (int y = -2; y <= 4; y += 2) for (int z = -4; z <= 4; z += 2) {
            BlockPos sample = pos.offset(x, y, z);
            if (!level.isLoaded(sample)) continue;
            var state = level.getBlockState(sample);
            if (state.is(Blocks.END_PORTAL_FRAME)) return "variant.stronghold_portal_room";
            if (state.is(Blocks.TRIAL_SPAWNER)) return "structure.trial_chambers";
            if (state.is(Blocks.AMETHYST_BLOCK) || state.is(Blocks.BUDDING_AMETHYST)) amethyst = true;
            if (state.is(Blocks.CALCITE)) calcite = true;
        }
        return amethyst && calcite ? "feature.amethyst_geode" : "";
    }

    private static String fallback(String dimension) {
        return dimension.equals("minecraft:the_nether") ? "default.nether"
                : dimension.equals("minecraft:the_end") ? "default.end"
                : dimension.equals("minecraft:overworld") ? "default.overworld"
                : "default.custom_dimension";
    }
}
