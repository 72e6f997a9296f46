/*
 * Contract for fetching a playlist by URL, with a shared DEFAULT implementation.
 */
package media;

import java.util.List;

public interface PlaylistSource {
    DefaultPlaylistSource DEFAULT = new DefaultPlaylistSource();

    List fetchPlaylist(String url, boolean cached, boolean rawMode) throws DecoderQueryException;
}
