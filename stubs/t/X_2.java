package t;

import android.os.SystemClock;

import app.core.F;
import app.core.O_2;

/**
 * Stand-in for the media engine's playback info: a timeline, b current period, e state (1 idle,
 * 2 buffering, 3 ready, 4 ended), f error, l play-when-ready, n_3 suppression reason, p sleeping
 * for offload; q, r and s the buffered position, buffered duration and position in microseconds.
 * The stand-in decodes nothing, so while ready and playing the position runs with the clock at
 * speed from positionUpdateTimeMs on.
 */
public final class X_2 {
    public final O_2 a;
    public final MediaPeriodId b;
    public final int e;
    public final F f;
    public final boolean l;
    public final int n_3;
    public final boolean p;
    public final float speed;
    public long q;
    public long r;
    public long s;
    public final long positionUpdateTimeMs;

    public X_2(O_2 timeline, MediaPeriodId periodId, int state, F error, boolean playWhenReady, int suppression, boolean sleeping,
            float speed, long bufferedPositionUs, long totalBufferedDurationUs, long positionUs, long positionUpdateTimeMs) {
        this.a = timeline;
        this.b = periodId;
        this.e = state;
        this.f = error;
        this.l = playWhenReady;
        this.n_3 = suppression;
        this.p = sleeping;
        this.speed = speed;
        this.q = bufferedPositionUs;
        this.r = totalBufferedDurationUs;
        this.s = positionUs;
        this.positionUpdateTimeMs = positionUpdateTimeMs;
    }

    /** The idle info of a new player: empty playlist, position 0. */
    public static X_2 idle() {
        return new X_2(new b0_2(java.util.Collections.emptyList(), new G.k0(0)), new MediaPeriodId(MediaPeriodId.EMPTY_TIMELINE_UID), 1, null, false, 0, false,
                1f, 0L, 0L, 0L, SystemClock.elapsedRealtime());
    }

    /** The position now, in microseconds. */
    public long positionUsNow() {
        if (e == 3 && l && n_3 == 0) {
            return s + (long) ((SystemClock.elapsedRealtime() - positionUpdateTimeMs) * 1000L * speed);
        }
        return s;
    }

    /** A copy; every copy starts its clock at the position reached now. */
    public X_2 copy(O_2 timeline, MediaPeriodId periodId, int state, F error, boolean playWhenReady, float newSpeed) {
        long position = positionUsNow();
        return new X_2(timeline, periodId, state, error, playWhenReady, n_3, false, newSpeed, Math.max(q, position), r, position,
                SystemClock.elapsedRealtime());
    }

    /** The same info with its estimated position and out of offload sleep. */
    public X_2 a() {
        return copy(a, b, e, f, l, speed);
    }

    /** The same info loading the given period. */
    public X_2 c(MediaPeriodId periodId) {
        return copy(a, periodId, e, f, l, speed);
    }

    /** The same info with the given error. */
    public X_2 f(F error) {
        return copy(a, b, e, error, l, speed);
    }

    /** The same info in the given state. */
    public X_2 h(int state) {
        return copy(a, b, state, f, l, speed);
    }
}
