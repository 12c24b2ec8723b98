// Stand-in for the game's items that the mod draws.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = new Item(Identifier.parse("air"));
    public static final Item COMPASS = new Item(Identifier.parse("compass"));
    public static final Item RECOVERY_COMPASS = new Item(Identifier.parse("recovery_compass"));
    public static final Item CLOCK = new Item(Identifier.parse("clock"));

    private Items() {}
}
