package app.model;

/**
 * One episode of a source (or one channel of a live line): its 1-based number, its id, the count
 * that goes with it, its 0-based index in the source, its name and its play URL.
 */
public final class EpisodeInfo {
    // The players, parsers and live lists read each value under their own names; each group below
    // is one value.
    public final int number;
    public final int id;
    public final int serial;
    public final int bitrate;
    public final int count;
    public final int end;
    public final int rank;
    public final int index;
    public final int start;
    public final int quality;
    public final int tag;
    public final String name;
    public final String title;
    public final String episodeId;
    public final String url;
    public final String label;
    public final String key;
    public final String episodeTitle;

    public EpisodeInfo(int number, int id, int count, int index, String name, String url) {
        this.number = number;
        this.id = this.serial = this.bitrate = id;
        this.count = this.end = this.rank = count;
        this.index = this.start = this.quality = this.tag = index;
        this.name = this.title = this.episodeId = name;
        this.url = this.label = this.key = this.episodeTitle = url;
    }
}
