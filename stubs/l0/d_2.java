package l0;

import java.util.List;

/** Stands in for the media engine's legacy Subtitle: all the timed cue groups of one parsed sample. */
public final class d_2 {
    public final List<a_2> cues;

    public d_2(List<a_2> cues) {
        this.cues = cues;
    }
}
