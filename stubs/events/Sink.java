package events;

import app.core.Info;
import app.home2.ItemView;
import playback.TrackInfo;

/**
 * Stand-in for the media engine's player listener: told about media information, the tracks
 * now playing and a load error.
 */
public interface Sink {
    void onEntry(Info info);

    void onRecord(TrackInfo tracks);

    void onSection(ItemView error);
}
