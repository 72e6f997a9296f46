package G;

/**
 * Plain stand-in for a record the media engine hands to its event listeners. The project's
 * listeners only pass it on, so it carries nothing here.
 */
public class A_2 {
}
