// Stand-in for the game's item stack of one item.
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    public Item getItem() { return item; }

    /**
     * Only air counts as empty here; the game also checks the count.
     */
    public boolean isEmpty() { return item == Items.AIR; }
}
