/*
 * Schedules events off the caller's thread. schedule hands the work to the executor, which looks
 * up the backend named by the context and lets it transform the event. Then, inside the guard's
 * runLocked, the event is persisted and the uploader is asked to upload for that context. The
 * callback receives null after that step, an IllegalArgumentException for an unregistered backend,
 * or any exception thrown along the way.
 */
package scheduling;

import runtime.Event;
import runtime.TransportContext;
import runtime.RuntimeLogger;

import backends.BackendRegistry;
import backends.TransportBackend;

import persistence.EventStore;

import synchronization.SynchronizationGuard;

import transport.Callback;

import upload.Uploader;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements EventScheduler {

    /**
     * Logs under RuntimeLogger's class name rather than this class's.
     */
    private static final Logger logger = Logger.getLogger(RuntimeLogger.class.getName());
    private final BackendRegistry backendRegistry;
    private final EventStore eventStore;
    private final SynchronizationGuard guard;
    private final Uploader uploader;
    private final Executor executor;

    public DefaultScheduler(Executor executor, BackendRegistry backendRegistry, Uploader uploader, EventStore eventStore, SynchronizationGuard guard){
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.uploader = uploader;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void schedule(TransportContext transportContext, Event event, Callback callback) {
        // Returns immediately, so failures reach the caller only through the callback.
        executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }

    private void scheduleEvent(TransportContext transportContext, Callback callback, Event event) {
        try {
            final TransportBackend backend =
                    backendRegistry.getBackend(transportContext.getBackendName());
            // An unknown backend name ends the attempt before anything is stored.
            if (backend == null) {
                // No backend found for the name.
                String errorMsg =
                        String.format(
                                "Transport backend '%s' is not registered", transportContext.getBackendName());
                logger.warning(errorMsg);
                callback.onResult(new IllegalArgumentException(errorMsg));
                return;
            }
            final Event transformedEvent = backend.transform(event);
            // The store and the upload request run together under the guard's lock, and success is
            // reported only after runLocked returns; an exception there goes to the catch block
            // instead.
            guard.runLocked(() -> saveAndSchedule(transportContext, transformedEvent));
            callback.onResult(null);
        } catch (Exception e) {
            // Any exception from lookup, transform, storing or uploading is logged and passed to
            // the callback.
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onResult(e);
        }
    }

    private Object saveAndSchedule(TransportContext transportContext, Event event) {
        eventStore.persist(transportContext, event);
        this.uploader.upload(transportContext, 1);
        return null;
    }
}
