/*
 * Bundles a weakly held view with a tree observer and a scroll callback, so the view can be
 * collected while observer and callback stay held.
 */
package app.image;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class AttachTarget {
    public final WeakReference<View> viewRef;
    public final ViewTreeObserver observer;
    public final WeakScrollListener callback;

    public AttachTarget(View view, ViewTreeObserver observer, WeakScrollListener callback) {
        this.viewRef = new WeakReference<>(view);
        this.observer = observer;
        this.callback = callback;
    }
}
