/*
 * An immutable value holder: the constructor copies its seven arguments into final fields without
 * any checks, so null names or negative times are kept exactly as passed.
 */
package app.model;

/** One watch-progress entry sent to the backend; position and duration are in seconds. */
public final class HistoryItem {
    public final String vodName;
    public final String vodId;
    public final int episodeIndex;
    public final long position;
    public final long duration;
    public final String sourceName;
    public final String episodeName;

    /**
     * Arguments follow the field order. A position larger than the duration is stored as given and
     * is not clamped.
     */
    public HistoryItem(String vodName, String vodId, int episodeIndex, long position, long duration, String sourceName, String episodeName) {
        this.vodName = vodName;
        this.vodId = vodId;
        this.episodeIndex = episodeIndex;
        this.position = position;
        this.duration = duration;
        this.sourceName = sourceName;
        this.episodeName = episodeName;
    }
}
