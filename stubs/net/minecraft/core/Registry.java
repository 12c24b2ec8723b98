// Stand-in for a game registry: entries by id, and the id of an entry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();

    public Identifier getKey(T value) { return ids.get(value); }

    /** The entry under id, registered from create on first use. */
    public T getOrRegister(Identifier id, Supplier<T> create) {
        return byId.computeIfAbsent(id, key -> {
            T value = create.get();
            ids.put(value, key);
            return value;
        });
    }
}
