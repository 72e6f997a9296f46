/*
 * Pairs a weakly held image view with a runnable, so keeping the pair does not keep the view
 * alive.
 */
package app.image;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class CallbackTarget {
    public final WeakReference<ImageView> viewRef;
    public final Runnable callback;

    public CallbackTarget(ImageView view, Runnable callback) {
        this.viewRef = new WeakReference<>(view);
        this.callback = callback;
    }
}
