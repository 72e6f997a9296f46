package k;

/** Stand-in for the media engine's media item. */
public final class x_2 {
    public final String mediaId;
    public final r_2 clipping;
    public final u_2 localConfiguration;
    public final t_2 liveConfiguration;
    public final app.core.A_2 mediaMetadata;
    public final app.core.v_2 requestMetadata;

    public x_2(String mediaId, r_2 clipping, u_2 localConfiguration, t_2 liveConfiguration, app.core.A_2 mediaMetadata, app.core.v_2 requestMetadata) {
        this.mediaId = mediaId;
        this.clipping = clipping;
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
        this.mediaMetadata = mediaMetadata;
        this.requestMetadata = requestMetadata;
    }
}
