package api;

import java.util.concurrent.atomic.AtomicLong;

/** Hands out the request ids of DataHolder.executeRequest, one sequence for the whole process. */
public final class RequestCounter {
    public static final AtomicLong counter = new AtomicLong();

    private RequestCounter() {
    }
}
