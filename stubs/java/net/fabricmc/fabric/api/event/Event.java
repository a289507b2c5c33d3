// Stand-in for Fabric API's Event (host mod API, not served by any registry): listeners in registration order, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** The invoker calls each listener of the list it is given. */
    public Event(Function<List<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** What the game calls to notify every listener. */
    public T invoker() {
        return invoker;
    }
}
