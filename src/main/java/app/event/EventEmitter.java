package app.event;

/**
 * One event, handed to one listener at a time. Callers call dispatch. The parts that implement
 * it name the method dispatch, handle or applyState; the defaults lead dispatch to whichever of
 * these an event overrides.
 */
public interface EventEmitter {
    default void dispatch(Object listener) {
        handle(listener);
    }

    default void handle(Object listener) {
        applyState(listener);
    }

    default void applyState(Object listener) {
        throw new UnsupportedOperationException(getClass().getName() + " handles no listener");
    }
}
