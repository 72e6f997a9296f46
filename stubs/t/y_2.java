package t;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import app.core.F;
import app.core.I_2;
import app.core.N_2;
import app.core.O_2;
import app.core.W_2;
import app.core.a0_2;

import java.util.ArrayList;

import n.ListenerSet;
import n.x_2;

/**
 * Stand-in for the media engine's player. It keeps the playlist (p), the playback info (Z) and
 * the surface, and tells its listeners (m_3) of state changes; it decodes nothing, so a prepared
 * source turns ready and its position runs with the clock (see X_2) up to the source's length
 * (durationUs, from what the playback thread read), where the player turns ended (4).
 */
public final class y_2 {
    public static final long TIME_UNSET = -9223372036854775807L;

    public final ListenerSet m_3 = new ListenerSet();
    public final u.e_2 r = new u.e_2();
    public final x_2 j;
    public final G_2 l;
    public final PlaybackInfoUpdateListener k_3;
    public final J.s_2 trackSelector;
    public final Object loadControl;
    public final K.e_2 t_3;
    public final ArrayList p = new ArrayList();
    public G.k0 H = new G.k0(0);
    public boolean q = true;
    public final N_2 a = new N_2();
    public final Object o = new Object();
    public int C;
    public X_2 Z = X_2.idle();
    public a0_2 X = a0_2.UNKNOWN;
    public Surface M;
    public SurfaceHolder N;
    public TextureView P;
    public final WakeLockManager x = new WakeLockManager();
    public final WakeLockManager y = new WakeLockManager();
    public final WakeLockManager z = new WakeLockManager();
    public boolean renderedFirstFrame;
    /** The length of the source playing in microseconds, TIME_UNSET while unknown (a live or unmeasured stream). */
    public long durationUs = TIME_UNSET;
    public final Runnable endCheck = this::checkEnd;

    public y_2(m_2 builder) {
        trackSelector = (J.s_2) builder.e.get();
        loadControl = builder.f.get();
        t_3 = (K.e_2) builder.g.get();
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        j = new x_2(new Handler(looper));
        l = new G_2(this);
        k_3 = new PlaybackInfoUpdateListener(this);
        if (t_3 instanceof K.h_2) {
            ((K.h_2) t_3).c.h.add(new K.c_2(j.a, r));
        }
    }

    /** The player moved to state, as copy of info. */
    public static X_2 p(X_2 info, int state) {
        return info.h(state);
    }

    /** Checks the calling thread; the stand-in takes calls from any thread. */
    public void E() {
    }

    public void B(int reason, boolean playWhenReady) {
        X_2 info = Z;
        C(info.copy(info.a, info.b, info.e, info.f, playWhenReady, info.speed), 0, false, 4, TIME_UNSET, -1);
    }

    /** Stops, with an optional error: the player goes idle and so does its playback thread. */
    public void A(F error) {
        l.n_3.a(6, null).b();
        X_2 info = Z.f(error);
        C(p(info, 1), 0, false, 4, TIME_UNSET, -1);
    }

    public void w(k.G_2 parameters) {
        X_2 info = Z;
        Z = info.copy(info.a, info.b, info.e, info.f, info.l, parameters.a > 0 ? parameters.a : 1f);
        scheduleEnd();
    }

    /** Position in milliseconds. */
    public long h() {
        return i(Z);
    }

    /** Duration in milliseconds, TIME_UNSET while unknown. */
    public long l() {
        return n.z_2.X(durationUs);
    }

    /** Buffered position in milliseconds: nothing is loaded ahead of the position. */
    public long c() {
        return h();
    }

    public int m() {
        return Z.e;
    }

    public boolean o() {
        return false;
    }

    public int g() {
        return k(Z);
    }

    /** The window index of info's period. */
    public int k(X_2 info) {
        int index = info.a.b(info.b.a);
        return index < 0 ? 0 : index;
    }

    /** Content position of info in milliseconds. */
    public long d(X_2 info) {
        return i(info);
    }

    /** Position of info in milliseconds; a known length bounds it. */
    public long i(X_2 info) {
        long positionUs = info.positionUsNow();
        return n.z_2.X(durationUs == TIME_UNSET ? positionUs : Math.min(positionUs, durationUs));
    }

    /** The period uid and position in microseconds for a window and a position in milliseconds. */
    public Pair r(O_2 timeline, int windowIndex, long positionMs) {
        if (timeline.p()) {
            return Pair.create(MediaPeriodId.EMPTY_TIMELINE_UID, positionMs == TIME_UNSET ? 0L : n.z_2.L(positionMs));
        }
        int index = windowIndex < 0 || windowIndex >= timeline.o() ? 0 : windowIndex;
        N_2 window = timeline.m(index, a, 0L);
        return Pair.create(window.uid, positionMs == TIME_UNSET ? window.l : n.z_2.L(positionMs));
    }

    /** info moved onto timeline at the period and position of pair. */
    public X_2 q(X_2 info, O_2 timeline, Pair pair) {
        long positionUs = (Long) pair.second;
        return new X_2(timeline, new MediaPeriodId(pair.first), info.e, info.f, info.l, info.n_3, false, info.speed, positionUs, 0L,
                positionUs, android.os.SystemClock.elapsedRealtime());
    }

    /** Removes the first count playlist entries. */
    public void t(int count) {
        for (int i = 0; i < count && !p.isEmpty(); i++) {
            p.remove(0);
        }
        H = H.cloneAndRemove(count);
        renderedFirstFrame = false;
        durationUs = TIME_UNSET;
    }

    /** Takes new playback info and tells the listeners what changed. */
    public void C(X_2 info, int reason, boolean positionDiscontinuity, int discontinuityReason, long discontinuityPositionMs, int oldIndex) {
        X_2 old = Z;
        Z = info;
        if (old.e != info.e) {
            final int state = info.e;
            m_3.f(4, listener -> {
                if (listener instanceof I_2) {
                    ((I_2) listener).t(state);
                }
            });
            // With no renderer the stand-in has no tracks to offer; the first ready state counts as the first frame.
            if (state == 3 && !renderedFirstFrame) {
                renderedFirstFrame = true;
                m_3.f(2, listener -> {
                    if (listener instanceof I_2) {
                        ((I_2) listener).B(W_2.EMPTY);
                        ((I_2) listener).l();
                    }
                });
            }
        }
        if (info.f != null && info.f != old.f) {
            final F error = info.f;
            m_3.f(10, listener -> {
                if (listener instanceof I_2) {
                    ((I_2) listener).b(error);
                }
            });
        }
        scheduleEnd();
    }

    /** While a source of known length plays, checks again when its position will reach the end. */
    public void scheduleEnd() {
        j.a.removeCallbacks(endCheck);
        X_2 info = Z;
        if (info.e == 3 && info.l && info.n_3 == 0 && durationUs != TIME_UNSET) {
            j.a.postDelayed(endCheck, Math.max(0L, (long) Math.ceil((durationUs - info.positionUsNow()) / 1000.0 / info.speed)));
        }
    }

    /** At the end of its length the ready player turns ended (4), its position at the end. */
    void checkEnd() {
        X_2 info = Z;
        if (info.e != 3 || durationUs == TIME_UNSET || info.positionUsNow() < durationUs) {
            scheduleEnd();
            return;
        }
        C(new X_2(info.a, info.b, 4, info.f, info.l, info.n_3, false, info.speed, durationUs, 0L, durationUs,
                android.os.SystemClock.elapsedRealtime()), 0, false, 4, TIME_UNSET, -1);
    }

    /** Applies an update the playback thread posted. */
    public void applyUpdate(D_2 update) {
        C = Math.max(0, C - update.b);
        if (update.source != null && (p.isEmpty() || ((t.x_2) p.get(0)).b != update.source)) {
            return;
        }
        if (update.source != null && update.error == null) {
            durationUs = update.durationUs;
        }
        X_2 info = update.a != null ? update.a : Z;
        if (update.d > 0 && info.e == 2 && !info.a.p()) {
            info = p(info, update.d);
        }
        if (update.error != null) {
            info = p(info.f(update.error), 1);
        }
        C(info, 0, false, 4, TIME_UNSET, -1);
    }

    public void y(SurfaceView surfaceView) {
        b();
        N = surfaceView == null ? null : surfaceView.getHolder();
    }

    public void z(TextureView textureView) {
        b();
        P = textureView;
        if (textureView != null && textureView.isAvailable()) {
            M = new Surface(textureView.getSurfaceTexture());
        }
    }

    /** Clears the video surface, releasing the one the player made itself. */
    public void b() {
        u();
        if (M != null) {
            M.release();
            M = null;
        }
    }

    /** Lets go of the surface views. */
    public void u() {
        N = null;
        P = null;
    }
}
