package A0;

/** Stand-in for the base type the media engine's empty cue group is held as. */
public abstract class p_2 {
}
