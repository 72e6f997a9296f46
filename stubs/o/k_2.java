package o;

/** Stands in for a media engine value the player only hands on. */
public final class k_2 {
}
