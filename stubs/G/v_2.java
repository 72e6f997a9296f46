package G;

/** Plain stand-in for the media engine's load event info that a load event carries. */
public class v_2 {
}
