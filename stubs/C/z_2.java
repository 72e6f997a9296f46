package C;

/** Stand-in for the media engine's default codec selector, a. */
public final class z_2 {
    public static final Object a = new z_2();
}
