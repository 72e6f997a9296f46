package app.model;

/** A media stream's description as the backend's message (kind 16 of ProtoFieldHandler) fills it. */
public final class MediaInfo {
    public int type;
    public String title = "";
    public String url = "";
    public String width = "";
    public String height = "";
    public String codec = "";
    public String language = "";
    public String bitrate = "";
    public float ratio;
    public int frameRate;
    public int sampleRate;
    public int channels;
    public int depth;
}
