// Stand-in for the game's input constants: key types, the unknown key and the key codes the stand-in game sends.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256, KEY_ENTER = 257, KEY_BACKSPACE = 259, KEY_RIGHT = 262, KEY_LEFT = 263;

    /**
     * The game names the keyboard type KEYSYM, not KEYBOARD.
     */
    public enum Type { KEYBOARD, SCANCODE, MOUSE }

    public record Key(Type type, int value) {
        public int getValue() { return value; }
    }

    public static final Key UNKNOWN = new Key(Type.KEYBOARD, -1);

    private InputConstants() {}
}
