package bandwidth;

import android.content.Context;

import media.BandwidthMeter;

/**
 * Plain stand-in for the media engine's bandwidth meter, which measures transfers; here it only
 * keeps the context it was made for.
 */
public final class BandwidthTracker implements BandwidthMeter {
    public final Context context;

    public BandwidthTracker(Context context) {
        this.context = context;
    }
}
