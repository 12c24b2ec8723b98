// Stand-in for the game's item model resolver: an item's model is its item/<path> sprite.
package net.minecraft.client.renderer.item;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    /**
     * Ignores context and entity; the only particle is the item/<path> sprite.
     */
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LocalPlayer entity) {
        state.clear();
        if (stack.isEmpty()) return;
        Identifier item = stack.getItem().id();
        state.addParticle(new TextureAtlasSprite(Identifier.fromNamespaceAndPath(item.getNamespace(), "item/" + item.getPath())));
    }
}
