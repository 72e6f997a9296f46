/*
 * Groups a weakly held image view with its attach-state listener and layout listener, so storing
 * the group does not keep the view alive.
 */
package app.image;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class ViewAction {
    public final WeakReference<ImageView> target;
    public final AttachStateListener request;
    public final ImageLayoutListener callback;

    public ViewAction(ImageView target, AttachStateListener request, ImageLayoutListener callback) {
        this.target = new WeakReference<>(target);
        this.request = request;
        this.callback = callback;
    }
}
