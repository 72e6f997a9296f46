package q1;

/** Stands in for a media engine resource kept across configurations (see f_2). */
public final class g_2 extends f_2 {
}
