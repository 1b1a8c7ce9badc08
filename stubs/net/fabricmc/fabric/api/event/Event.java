/** Stand-in for Fabric API's Event: keeps listeners in order; invoker() calls them all (listeners added later are included). */
package net.fabricmc.fabric.api.event;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {

    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /**
     * @param invokerFactory builds the invoker from the live listener list; the invoker must call
     *                       every listener of that list in order each time it is called.
     */
    private Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(Collections.unmodifiableList(listeners));
    }

    /** Used by the event holders (ClientTickEvents etc.) to define an event. */
    public static <T> Event<T> create(Function<List<T>, T> invokerFactory) {
        return new Event<>(invokerFactory);
    }

    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    /** The single callback that fires every registered listener; the host calls this. */
    public T invoker() {
        // The invoker here is fixed and sees listeners added later. Fabric API rebuilds its
        // invoker on each register, so an invoker kept from an earlier call misses newer
        // listeners.
        return invoker;
    }
}
