package app.ui;

import app.core.MediaItem;
import app.layout.ItemStats;
import app.playback.PlaybackListener;
import media.ProtoBuffer;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist's load-error policy and the player's placeholders, chosen by kind. Kind 8 is
 * PlaybackListener.NONE and ignores every callback. Kind 13 is the policy a PlaylistData carries,
 * kind 20 the default target of ProtoFieldHandler and kind 22 the policy StartupChecker is given;
 * none of them holds state.
 */
public final class RetryPolicy implements PlaybackListener {
    public final int kind;

    public RetryPolicy(int kind) {
        this.kind = kind;
    }

    /**
     * Another track is tried while more than one is not excluded, excluding the failed one for a
     * minute; otherwise another location, excluding the failed one for five minutes. With neither
     * left there is no fallback and the error stands.
     */
    public static loading.Verdict selectFallback(ItemStats options, ProtoBuffer error) {
        if (options.width - options.height > 1) {
            return new loading.Verdict(2, 60000L);
        }
        if (options.x - options.y > 1) {
            return new loading.Verdict(1, 300000L);
        }
        return null;
    }

    /**
     * Encodes a group of cues with its duration into one sample: each cue as the Bundle that a
     * kind-24 MediaHelper writes, the list and the duration in one Bundle, marshalled by a Parcel.
     */
    public static byte[] fromTime(List cues, long durationUs) {
        MediaHelper cueWriter = new MediaHelper(24);
        ArrayList<Bundle> bundles = new ArrayList<>(cues.size());
        for (Object cue : cues) {
            bundles.add((Bundle) cueWriter.apply(cue));
        }
        Bundle sample = new Bundle();
        sample.putParcelableArrayList("c", bundles);
        sample.putLong("d", durationUs);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(sample);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void onEvent(MediaItem log) {
    }

    @Override
    public void onInput() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }
}
