// Stand-in for the game's key mapping: a name, a default key, a category and the queue of presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** The game's key list, by name. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }

    private final String name;
    private final InputConstants.Key key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = new InputConstants.Key(type, keyCode);
        this.category = category;
    }

    public String getName() { return name; }

    public InputConstants.Key getKey() { return key; }

    /** One press of the key, queued until the mod consumes it. */
    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
