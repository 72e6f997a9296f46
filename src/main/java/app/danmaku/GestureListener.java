/*
 * Turns touch gestures on the danmaku view into danmaku hit tests, using the view held in the
 * host's second slot. A confirmed single tap clears the host's shared RectF, then runs a
 * HitTestAction over every visible danmaku to collect those under the tap point into a fresh list.
 * Down and long-press events only query the view's click listener.
 */
package app.danmaku;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.player.DanmakuSurfaceView;

import app.model.DanmakuCollection;

import app.render.DanmakuList;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    public final DataHolder host;

    public GestureListener(DataHolder holder) {
        // The host supplies the view in second and the scratch rectangle in third.
        host = holder;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        DanmakuSurfaceView danmakuSurfaceView = (DanmakuSurfaceView) host.second;
        if (danmakuSurfaceView != null) {
            danmakuSurfaceView.getOnDanmakuClickListener();
        }
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        ((DanmakuSurfaceView) host.second).getOnDanmakuClickListener();
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        DanmakuCollection danmakuCollection;
        DataHolder holder = host;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // Collects the visible danmakus lying under the tap point
        DanmakuList danmakuList = new DanmakuList(0, 0);
        ((RectF) holder.third).setEmpty();
        danmakuCollection = ((DanmakuSurfaceView) holder.second).getCurrentVisibleDanmakus();
        // No hit test runs when there are no visible danmakus, so the hit list stays empty.
        if (danmakuCollection != null) {
            DanmakuList actualCollection = (DanmakuList) danmakuCollection;
            if (!actualCollection.isEmpty()) {
                actualCollection.forEach(new HitTestAction(holder, x, y, danmakuList));
            }
        }
        if (!danmakuList.isEmpty()) {
            ((DanmakuSurfaceView) holder.second).getOnDanmakuClickListener();
        }
        ((DanmakuSurfaceView) holder.second).getOnDanmakuClickListener();
        return false;
    }
}
