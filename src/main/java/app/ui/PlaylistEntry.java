package app.ui;

import android.net.Uri;

/** One variant of a multivariant playlist, known by its playlist URL. */
public final class PlaylistEntry {
    public final Uri url;

    public PlaylistEntry(Uri url) {
        this.url = url;
    }
}
