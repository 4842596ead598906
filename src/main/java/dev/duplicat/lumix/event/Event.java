package dev.duplicat.lumix.event;

/**
 * Has no methods; EventBus dispatches on the event's exact runtime class.
 */
public interface Event {
    // This interface is used to define a contract for all events in the system.
    // Any class that implements this interface will be considered an event and can be handled by the EventBus.
}
