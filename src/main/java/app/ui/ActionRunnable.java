package app.ui;

import android.net.Uri;

import media.ProtoBuffer;

/** Hears about a playlist tracker's playlists: a change, or a playlist that failed to load. */
public interface ActionRunnable {
    void onPlaylistChanged();

    boolean onPlaylistError(Uri uri, ProtoBuffer error, boolean forced);
}
