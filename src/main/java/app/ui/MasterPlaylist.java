package app.ui;

import java.util.List;

/** An HLS master playlist: the URLs of its variant media playlists, in playlist order. */
public final class MasterPlaylist extends Manifest {
    public final List<String> variantUrls;

    public MasterPlaylist(String baseUri, List<String> variantUrls) {
        super(baseUri);
        this.variantUrls = variantUrls;
    }
}
