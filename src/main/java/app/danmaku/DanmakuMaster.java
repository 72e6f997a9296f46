package app.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import app.model.DanmakuCollection;
import app.player.DanmakuParams;
import app.render.DanmakuConfig;
import app.render.DanmakuItemFactory;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.controller.r_2;
import master.flame.danmaku.controller.y_2;

/**
 * The view danmaku are drawn in, and the owner of its draw handler. prepare builds the cues on
 * the handler; from then on the handler's clock says which cues each onDraw shows and where.
 */
public class DanmakuMaster extends View implements IDanmakuView {
    public DrawHandler handler;
    public int skipFrames;
    public boolean enabled;
    public volatile boolean drawEnabled;
    public boolean clearFlag;
    public int frameCount;
    public Object lock;
    public boolean cacheEnabled;
    public boolean needsRedraw;
    public Runnable frameTask;
    public long ownerThreadId;
    public DataHolder dataProvider;
    public volatile boolean released;
    public boolean showFps;
    public int drawingThreadType;
    public r_2 callback;
    public Object onDanmakuClickListener;

    public DanmakuMaster(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    public final void setDrawingThreadType(int type) {
        drawingThreadType = type;
    }

    public final void setCallback(r_2 callback) {
        this.callback = callback;
        if (handler != null) {
            handler.callback = callback;
        }
    }

    public final Object getOnDanmakuClickListener() {
        return onDanmakuClickListener;
    }

    /** The cues the last frame drew, or null before the first frame. */
    public final DanmakuCollection getCurrentVisibleDanmakus() {
        DrawHandler h = handler;
        y_2 task = h == null ? null : h.k;
        return task == null ? null : task.visible;
    }

    /** Makes a handler if there is none; a released view gets a new one too. */
    public final void createHandler() {
        if (handler == null) {
            handler = new DrawHandler(Looper.getMainLooper(), this);
            handler.callback = callback;
        }
    }

    /** Stops and drops the current handler, so the next start makes a fresh one. */
    public final void prepareHandler() {
        DrawHandler h = handler;
        handler = null;
        if (h != null) {
            h.quit();
        }
        postInvalidate();
    }

    /**
     * Hands the parameters to a new handler, which builds the cues and then calls the callback's
     * prepared.
     */
    public final void prepare(DanmakuParams params, DanmakuConfig config) {
        if (handler != null && handler.g) {
            prepareHandler();
        }
        released = false;
        createHandler();
        if (config.renderer != null && config.renderer.width <= 0 && getWidth() > 0) {
            config.renderer.setSize(getWidth(), getHeight());
            DanmakuItemFactory factory = config.itemFactory;
            if (factory != null) {
                factory.update(1.0F, 0, config);
            }
        }
        handler.params = params;
        handler.config = config;
        handler.sendEmptyMessage(5);
    }

    /** Asks for a frame; the handler's clock decides what it shows. */
    public final void startDrawing() {
        postInvalidateOnAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DrawHandler h = handler;
        if (h == null || !drawEnabled || released) {
            return;
        }
        frameCount++;
        h.drawFrame(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DataHolder holder = dataProvider;
        if (holder != null && holder.first instanceof GestureDetector) {
            return ((GestureDetector) holder.first).onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
