// Stand-in for the game's text component: plain text with appended siblings, each part with an optional colour.
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

public interface Component {
    String getString();

    /** Hands each part of the text on in order, with its own colour or else the inherited one (null for none). */
    void visit(Integer inherited, BiConsumer<String, Integer> part);

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }
}
