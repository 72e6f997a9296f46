package audio.frame;

/**
 * One field of a frame layout. TableSectionHandler's five-argument form only keeps the array of
 * them; no member is read.
 */
public final class FieldSpec {
}
