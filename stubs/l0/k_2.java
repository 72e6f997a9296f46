package l0;

/**
 * Stands in for the media engine's SubtitleParser.OutputOptions: the time from which cues are
 * wanted (unset: all) and whether cues before it are handed out too.
 */
public final class k_2 {
    public static final k_2 ALL = new k_2(a_2.TIME_UNSET, false);
    public final long startTimeUs;
    public final boolean outputAllCues;

    public k_2(long startTimeUs, boolean outputAllCues) {
        this.startTimeUs = startTimeUs;
        this.outputAllCues = outputAllCues;
    }
}
