/*
 * Keeps listeners grouped by exact event class and, when an event is fired, calls that class's
 * listeners in registration order. The lookup uses the event's runtime class, so listeners
 * registered for a supertype or interface are not called for a subclass.
 */
package dev.duplicat.lumix.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private final Map<Class<? extends Event>, List<EventListener<? extends Event>>> listeners = new HashMap<>();

    public <T extends Event> void register(Class<T> eventType, EventListener<T> eventListener) {
        // Registering the same listener twice adds it twice, so it will be called twice.
        listeners.computeIfAbsent(eventType, t -> new ArrayList<>()).add(eventListener);
    }

    public <T extends Event> void fire(T event) {
        List<EventListener<? extends Event>> registeredListeners = listeners.get(event.getClass());
        if (registeredListeners == null) return;
        for (EventListener<? extends Event> rawEventListener : registeredListeners) {
            // register stores only EventListener<T> under Class<T>, so this cast matches the
            // listener's type.
            @SuppressWarnings("unchecked")
            EventListener<T> eventListener = (EventListener<T>) rawEventListener;
            eventListener.onEvent(event);
        }
    }
}
