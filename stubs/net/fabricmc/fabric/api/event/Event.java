// Stand-in for Fabric API's event: listeners in registration order; the stand-in game fires them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    public List<T> listeners() { return List.copyOf(listeners); }

    /** A new game start drops the listeners of the previous one. */
    public void clear() { listeners.clear(); }
}
