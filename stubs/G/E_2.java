package G;

/** Plain stand-in for the media engine's media period id that a load event names. */
public class E_2 {
}
