// Stand-in for the game's client level: a biome, sky visibility, sea level, time of day and rain.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ClientLevel extends Level {
    /**
     * Ignores pos: every position gives the one biome set by setBiome, unlike the game, which
     * looks the biome up by position.
     */
    private ResourceKey<Biome> biome = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "plains"));
    private boolean sky = true;
    private boolean raining;
    private long dayTime;

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension); }

    public Holder<Biome> getBiome(BlockPos pos) { return new Holder<>(biome); }

    public void setBiome(ResourceKey<Biome> biome) { this.biome = biome; }

    public boolean canSeeSky(BlockPos pos) { return sky; }

    public void setSkyVisible(boolean sky) { this.sky = sky; }

    public int getSeaLevel() { return isOverworld() ? 63 : isNether() ? 32 : 0; }

    public long getOverworldClockTime() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    public void tickTime() { dayTime++; }

    public boolean isRaining() { return raining; }

    public void setRaining(boolean raining) { this.raining = raining; }
}
