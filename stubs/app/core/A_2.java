package app.core;

/** Stand-in for the media engine's media metadata; B is the empty one that new items carry. */
public final class A_2 {
    public static final A_2 B = new A_2();
}
