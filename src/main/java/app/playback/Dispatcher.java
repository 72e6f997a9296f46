package app.playback;

import app.protocol.BaseDecoder;
import app.ui.CachedBitmap;
import app.ui2.MediaLoadData;

/** Takes the player's events: a decoder with its progress pairing, and a transaction's load data. */
public interface Dispatcher {
    void dispatch(BaseDecoder decoder, CachedBitmap progress);

    void handle(Transaction transaction, MediaLoadData loadData);
}
