package media;

import java.util.List;

/**
 * The codecs the platform offers for a MIME type, in the platform's order.
 */
public final class DefaultPlaylistSource implements PlaylistSource {
    @Override
    public List fetchPlaylist(String mimeType, boolean secure, boolean tunneling) throws DecoderQueryException {
        return CodecSelector.queryCodecs(mimeType, secure, tunneling);
    }
}
