// Stand-in for the game's item render state: the particle sprites of the resolved item model.
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public class ItemStackRenderState {
    public record ParticleMaterial(TextureAtlasSprite sprite) {}

    private final List<TextureAtlasSprite> particles = new ArrayList<>();

    public boolean isEmpty() { return particles.isEmpty(); }

    public ParticleMaterial pickParticleMaterial(RandomSource random) {
        return particles.isEmpty() ? null : new ParticleMaterial(particles.get(random.nextInt(particles.size())));
    }

    void clear() { particles.clear(); }

    void addParticle(TextureAtlasSprite sprite) { particles.add(sprite); }
}
