package k;

/** Stand-in for the media engine's illegal seek position error. */
public final class o_2 extends IllegalStateException {
}
