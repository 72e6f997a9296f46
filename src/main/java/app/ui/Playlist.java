package app.ui;

import java.util.List;

/** A multivariant playlist: its entries (PlaylistEntry), one per variant. */
public final class Playlist {
    public final List entries;

    public Playlist(List entries) {
        this.entries = entries;
    }
}
