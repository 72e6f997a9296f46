package subtitle;

/**
 * Where cue output starts (startTime, or C.TIME_UNSET for the beginning) and whether the groups
 * before it are sent too (outputAll), for TvUtils.emitSpanGroups.
 */
public final class SeekRequest {
    public final long startTime;
    public final boolean outputAll;

    public SeekRequest(long startTime, boolean outputAll) {
        this.startTime = startTime;
        this.outputAll = outputAll;
    }
}
