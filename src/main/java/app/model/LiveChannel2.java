package app.model;

import java.util.List;

/** A group of live channels under one name, as the live page lists them. */
public final class LiveChannel2 {
    public final String name;
    public final List channels;

    public LiveChannel2(String name, List channels) {
        this.name = name;
        this.channels = channels;
    }
}
