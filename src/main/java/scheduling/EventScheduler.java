package scheduling;

import runtime.Event;
import runtime.TransportContext;

import transport.Callback;

/**
 * Accepts an event and its transport context for scheduling, reporting the outcome through the
 * callback.
 */
public interface EventScheduler {
    void schedule(TransportContext transportContext, Event event, Callback callback);
}
