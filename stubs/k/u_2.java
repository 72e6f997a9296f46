package k;

import android.net.Uri;

import java.util.List;

/** Stand-in for the media engine's local configuration of a media item: where and what to play. */
public final class u_2 {
    public final Uri uri;
    public final String mimeType;
    public final Object drmConfiguration;
    public final List subtitleConfigurations;
    public final A0.Z_2 adsItems;
    public final long imageDurationMs;

    public u_2(Uri uri, String mimeType, Object drmConfiguration, List subtitleConfigurations, A0.Z_2 adsItems, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.drmConfiguration = drmConfiguration;
        this.subtitleConfigurations = subtitleConfigurations;
        this.adsItems = adsItems;
        this.imageDurationMs = imageDurationMs;
    }
}
