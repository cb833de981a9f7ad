/*
 * Stand-in for Fabric API's Event, not the real API: the invoker combines the listeners
 * registered so far as the event's own factory says.
 */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();

    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        ALL.add(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invokerFactory.apply(List.copyOf(listeners));
    }

    /** A new game run in the same JVM: every event forgets its listeners. */
    public static void resetAll() {
        ALL.forEach(event -> event.listeners.clear());
    }
}
