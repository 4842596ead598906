/*
 * Callback that EventBus invokes with each fired event of type T.
 */
package dev.duplicat.lumix.event;

public interface EventListener<T extends Event> {
    void onEvent(T event);
}
