package app.core;

/** Stand-in for the media engine's request metadata; a is the empty one that new items carry. */
public final class v_2 {
    public static final v_2 a = new v_2();
}
