package model;

/**
 * One playable live channel: its stream URL and name, the source key its URL is parsed with, and
 * where it sits (line, group, channel) so the parse request can name it again.
 */
public final class LiveChannel {
    public final String url;
    public final String name;
    public final String sourceKey;
    public final int lineIndex;
    public final int groupIndex;
    public final int channelIndex;

    public LiveChannel(String url, String name, String sourceKey, int lineIndex, int groupIndex, int channelIndex) {
        this.url = url;
        this.name = name;
        this.sourceKey = sourceKey;
        this.lineIndex = lineIndex;
        this.groupIndex = groupIndex;
        this.channelIndex = channelIndex;
    }
}
