package q1;

/** Stands in for a media engine resource of the kind made while a removal is in progress (see f_2). */
public final class d_2 extends f_2 {
}
