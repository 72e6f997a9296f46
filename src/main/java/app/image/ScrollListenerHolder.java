/*
 * Groups a scroll listener with the observer it was added to and its view. The view is held
 * weakly, so this holder alone does not keep the view reachable.
 */
package app.image;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class ScrollListenerHolder {
    public final WeakReference viewRef;
    public final ViewTreeObserver observer;
    public final WeakScrollListener listener;

    public ScrollListenerHolder(View view, ViewTreeObserver observer, WeakScrollListener listener) {
        this.viewRef = new WeakReference<>(view);
        this.observer = observer;
        this.listener = listener;
    }
}
