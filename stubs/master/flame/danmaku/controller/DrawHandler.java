package master.flame.danmaku.controller;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import app.player.DanmakuParams;
import app.render.DanmakuConfig;
import audio.frame.FrameRenderer;

/**
 * Stand-in for the danmaku engine's draw handler. It runs on the main looper and keeps the
 * draw time; the view draws the task (k) at that time. Messages as the callers send them: 1 start
 * at a position, 2 lay out again, 3 resume, 4 seek, 5 prepare, 7 pause, 8 show, 9 hide, 11 a cue
 * was added. g: prepared; m: cues shown; A: the clock runs; w/x: a seek is pending and where to.
 */
public class DrawHandler extends Handler {
    public static final long FRAME_MS = 16L;

    public final IDanmakuView view;
    public final DisplaySize a = new DisplaySize();
    public volatile boolean g;
    public int i;
    public y_2 k;
    public volatile boolean m;
    public volatile boolean A;
    public volatile boolean w;
    public volatile long x;
    public DanmakuParams params;
    public DanmakuConfig config;
    public r_2 callback;
    public boolean quit;
    // Draw time at baseRealtime; while the clock runs the time moves on with real time.
    public long baseTime;
    public long baseRealtime;
    public final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (quit || !A) {
                return;
            }
            view.getView().postInvalidateOnAnimation();
            postDelayed(this, FRAME_MS);
        }
    };

    public DrawHandler(Looper looper, IDanmakuView view) {
        super(looper);
        this.view = view;
    }

    public final long currentTime() {
        if (!A) {
            return baseTime;
        }
        return baseTime + Math.max(0L, SystemClock.elapsedRealtime() - baseRealtime);
    }

    private void setTime(long time) {
        baseTime = Math.max(0L, time);
        baseRealtime = SystemClock.elapsedRealtime();
    }

    /** Stops the clock at the given realtime, keeping the time reached. */
    public final void g(long realtime) {
        if (A) {
            baseTime = baseTime + Math.max(0L, realtime - baseRealtime);
        }
        baseRealtime = realtime;
        A = false;
    }

    /** Stops the frame loop; the clock and cues stay for a later start. */
    public final void d() {
        removeCallbacks(frame);
    }

    public final void quit() {
        quit = true;
        A = false;
        g = false;
        removeCallbacksAndMessages(null);
    }

    private void startFrames() {
        removeCallbacks(frame);
        if (!quit) {
            post(frame);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (quit) {
            return;
        }
        switch (msg.what) {
            case 1:
                setTime(msg.obj instanceof Long ? (Long) msg.obj : 0L);
                A = g;
                startFrames();
                return;
            case 2:
                if (k != null) {
                    k.s = true;
                }
                view.getView().postInvalidateOnAnimation();
                return;
            case 3:
                if (!A && g) {
                    setTime(baseTime);
                    A = true;
                }
                startFrames();
                return;
            case 4:
                setTime(msg.obj instanceof Long ? (Long) msg.obj : x);
                w = false;
                if (k != null) {
                    k.s = true;
                }
                view.getView().postInvalidateOnAnimation();
                return;
            case 5:
                prepare();
                return;
            case 7:
                g(SystemClock.elapsedRealtime());
                d();
                view.getView().postInvalidateOnAnimation();
                return;
            case 8:
                m = true;
                view.getView().postInvalidateOnAnimation();
                return;
            case 9:
                m = false;
                view.getView().postInvalidateOnAnimation();
                return;
            case 11:
                view.getView().postInvalidateOnAnimation();
                return;
            default:
        }
    }

    private void prepare() {
        DanmakuParams p = params;
        if (p == null || config == null) {
            return;
        }
        p.config = config;
        if (p.renderer == null) {
            p.renderer = new FrameRenderer();
        }
        View target = view.getView();
        a.v = target.getWidth();
        a.height = target.getHeight();
        i = a.height;
        k = new y_2(p, config);
        g = true;
        if (callback != null) {
            callback.prepared();
        }
    }

    /** Draws the task's cues at the current draw time; nothing while hidden or unprepared. */
    public final void drawFrame(Canvas canvas, int width, int height) {
        a.v = width;
        a.height = height;
        i = height;
        y_2 task = k;
        if (task == null || !g) {
            return;
        }
        task.f.a = currentTime();
        if (!m) {
            DrawHelper.clearCanvas(canvas);
            task.visible.clear();
            return;
        }
        task.draw(canvas, width, height);
    }
}
