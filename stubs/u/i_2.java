package u;

import android.content.Context;
import android.media.metrics.PlaybackSession;

/**
 * Stand-in for the media engine's media metrics listener: it reports playback to the platform's
 * metrics session d (whose id the player then carries).
 */
public final class i_2 {
    public final PlaybackSession d;

    public i_2(Context context, PlaybackSession session) {
        this.d = session;
    }
}
