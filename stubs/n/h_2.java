package n;

/** Stands in for the media engine's Consumer: takes each value handed out, such as each parsed cue group. */
public interface h_2 {
    void accept(Object value);
}
