// Stand-in for the juno library (served by no registry): only the members the program calls.
package juno.concurrent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Named event buses: handlers registered with on() get each value posted under their event. */
public final class EventManager {
    private static final Map<String, EventManager> MANAGERS = new ConcurrentHashMap<>();

    private final Map<String, List<Consumer<Event>>> handlers = new ConcurrentHashMap<>();

    public static EventManager get(String name) {
        return MANAGERS.computeIfAbsent(name, n -> new EventManager());
    }

    public void on(String event, Consumer<Event> handler) {
        handlers.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(handler);
    }

    /** Runs the event's handlers in the calling thread. */
    public void post(String event, Object value) {
        for (Consumer<Event> handler : handlers.getOrDefault(event, List.of())) {
            handler.accept(new Event(value));
        }
    }

    public static final class Event {
        private final Object value;

        Event(Object value) {
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        public <T> T getValue() {
            return (T) value;
        }
    }
}
