/*
 * Tests one danmaku against a touch point: its bounds are copied into the holder's shared RectF,
 * and the danmaku is added to the hit list when that rectangle intersects the point.
 */
package app.danmaku;

import android.graphics.RectF;

import app.model.Cue;

import model.DanmakuAction;

import app.render.DanmakuList;

public final class HitTestAction extends DanmakuAction {

    public final DataHolder owner;
    public final float touchX;
    public final float touchY;
    public final DanmakuList hits;

    public HitTestAction(DataHolder owner, float touchX, float touchY, DanmakuList hits) {
        this.owner = owner;
        this.touchX = touchX;
        this.touchY = touchY;
        this.hits = hits;
    }

    @Override
    public final int accept(Cue cue) {
        DataHolder holder = owner;
        ((RectF) holder.third).set(cue.getLeft(), cue.getTop(), cue.getRight(), cue.getBottom());
        RectF rect = (RectF) holder.third;
        float x = touchX;
        float y = touchY;
        // Zero-size rectangle at the touch point
        if (rect.intersect(x - 0.0f, y - 0.0f, x + 0.0f, y + 0.0f)) {
            hits.add(cue);
        }
        return 0;
    }
}
