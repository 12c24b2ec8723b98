// Stand-in for the game's mutable text component: its own text, a colour and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Integer color;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withColor(int color) {
        this.color = color;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(text);
        for (Component sibling : siblings) result.append(sibling.getString());
        return result.toString();
    }

    /** Siblings without a colour of their own take this one's, as in the game. */
    @Override
    public void visit(Integer inherited, BiConsumer<String, Integer> part) {
        Integer own = color == null ? inherited : color;
        if (!text.isEmpty()) part.accept(text, own);
        for (Component sibling : siblings) sibling.visit(own, part);
    }
}
