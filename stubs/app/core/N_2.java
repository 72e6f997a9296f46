package app.core;

/** Stand-in for the media engine's timeline window: uid names its item, l is its default start in microseconds. */
public final class N_2 {
    public Object uid;
    public long l;
}
