/*
 * Carries three untyped references and an int so that accept can report a load event to a
 * listener. owner supplies the window index and period id, target and callback are passed through
 * as the event info and media data, and kind goes along as the final argument.
 */
package app.ui2;

import app.render.DanmakuConfig;
import app.event.Consumer2;
import app.player.DanmakuOverlayView;
import app.player.DanmakuSurfaceView;

public final class PlaceholderDrawable implements Consumer2 {
    public final Object owner;
    public final Object target;
    public final Object callback;
    public final int kind;

    public PlaceholderDrawable(FocusListener focusListener, LoadEventInfo item, MediaLoadData timedMetaData, int kind) {
        this.owner = focusListener;
        this.target = item;
        this.callback = timedMetaData;
        this.kind = kind;
    }

    @Override
    public void accept(Object dispatchablePlayer) {
        FocusListener focusListener = (FocusListener) this.owner;
        LoadEventInfo item = (LoadEventInfo) this.target;
        MediaLoadData timedMetaData = (MediaLoadData) this.callback;
        ((PrewarmListener) dispatchablePlayer).onLoadEvent(focusListener.windowIndex, focusListener.periodId, item, timedMetaData, this.kind);
    }

    /**
     * Stores danmaku objects in the same three fields. Here kind is the second parameter rather
     * than the last, unlike the other constructor.
     */
    public PlaceholderDrawable(DanmakuOverlayView danmakuOverlayView, int kind, DanmakuConfig danmakuConfig, DanmakuSurfaceView danmakuSurfaceView) {
        this.owner = danmakuOverlayView;
        this.kind = kind;
        this.target = danmakuConfig;
        this.callback = danmakuSurfaceView;
    }
}
