package app.ranking;

import app.core.ContentKey;
import app.core.ResultSink;
import app.event.EventEmitter;
import app.image.FocusBoundary;
import app.ui.CachedBitmap;

import android.widget.LinearLayout;

/**
 * The type of target depends on mode. It is a LinearLayout for mode 0 and a chip row (CachedBitmap)
 * otherwise in isAtEdge. In handle it is a ContentKey unless mode is 2.
 */
public final class FocusRetryAction 
        implements FocusBoundary, EventEmitter {
    public final int mode;
    public final Object target;
    public final int index;

    public FocusRetryAction(int index, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public boolean isAtEdge() {
        if (mode == 0) {
            // This focuses child index of the container, clamped by RankTab.requestFocusAt.
            return RankTab.requestFocusAt((LinearLayout) target, index);
        }
        return RankTab.requestFocusAt((LinearLayout) ((CachedBitmap) target).holder, index);
    }

    @Override
    public void handle(Object value) {
        // Mode 2 passes only the index. Every other mode passes target as a key together with the
        // index.
        if (mode == 2) {
            ((ResultSink) value).setIndex(index);
            return;
        }
        ContentKey item = (ContentKey) target;
        int searchIndex = index;
        ((ResultSink) value).setKey(item, searchIndex);
    }
}
