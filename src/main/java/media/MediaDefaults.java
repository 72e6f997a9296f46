package media;

/** The target loudness set while no controller was asked for one (DataHolder kind 2). */
public final class MediaDefaults {
    public static final MediaDefaults DEFAULT = new MediaDefaults();

    private MediaDefaults() {
    }
}
