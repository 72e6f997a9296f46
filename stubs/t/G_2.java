package t;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.core.N_2;
import app.core.O_2;

import n.x_2;

/**
 * Stand-in for the media engine's playback thread. It decodes nothing: a prepare (29) or seek (3)
 * reports back that the buffering player is ready, 7 releases the thread. n_3 is its handler, p
 * its looper, N whether release was sent, v its clock, A the release timeout in milliseconds.
 */
public final class G_2 implements Handler.Callback {
    public final y_2 owner;
    public final HandlerThread thread;
    public final Looper p;
    public final x_2 n_3;
    public final Object v = new Object();
    public final long A = 500L;
    public boolean N;
    public int itemCount;

    public G_2(y_2 owner) {
        this.owner = owner;
        thread = new HandlerThread("ExoPlayer:Playback");
        thread.start();
        p = thread.getLooper();
        n_3 = new x_2(new Handler(p, this));
    }

    /** The new index of the first window after oldUid's that is still in newTimeline, or -1. */
    public static int T(N_2 window, Object period, int repeatMode, boolean shuffleModeEnabled, Object oldUid, O_2 oldTimeline, O_2 newTimeline) {
        for (int i = oldTimeline.b(oldUid) + 1; i < oldTimeline.o(); i++) {
            int newIndex = newTimeline.b(oldTimeline.m(i, window, 0L).uid);
            if (newIndex != -1) {
                return newIndex;
            }
        }
        return -1;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 17:
                itemCount = ((C_2) message.obj).a.size();
                break;
            case 20:
                itemCount = Math.max(0, itemCount - (message.arg2 - message.arg1));
                break;
            case 3:
            case 29:
                if (itemCount > 0) {
                    D_2 update = new D_2(null);
                    update.c(1);
                    update.d = 3;
                    owner.j.c(new k1.s_2(owner, update, 6));
                }
                break;
            case 7:
                ((n.g_2) message.obj).open();
                p.quitSafely();
                break;
            default:
                return false;
        }
        return true;
    }
}
