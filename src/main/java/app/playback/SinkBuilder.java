/*
 * Mutable settings for building a video sink. The context is fixed, the clock defaults to
 * PlaylistSource.DEFAULT and the bandwidth meter to a BandwidthTracker for the context. All other
 * fields start at Java defaults (zero, false or null) until callers assign them.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;

import bandwidth.BandwidthTracker;
import engine.PlayerState;
import media.BandwidthMeter;
import media.PlaylistSource;

public final class SinkBuilder {
    public final Context context;
    public PlayerState eventListener;
    public BandwidthMeter bandwidthMeter;
    public long allowedJoiningTimeMs;
    public int maxDroppedFrames;
    public boolean enableAudioOffload;
    public Handler eventHandler;
    public boolean enableDecoderFallback;
    public PlaylistSource clock;

    public SinkBuilder(Context context) {
        this.context = context;
        clock = PlaylistSource.DEFAULT;
        bandwidthMeter = new BandwidthTracker(context);
    }
}
