/*
 * Pre-draw callback that runs its request's action once per frame. It stops by cancelling the
 * request, which detaches this listener, once the view is collected, loses its pending key, or has
 * been run 90 times.
 */
package app.image;

import com.peldevia.tvbox.R;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final PreDrawRequest request;

    public PreDrawListener(PreDrawRequest request) {
        this.request = request;
    }

    @Override
    public boolean onPreDraw() {
        if (request.cancelled) {
            // Returning true on every path lets the frame draw; this listener never holds drawing
            // back.
            return true;
        }

        ImageView view = request.viewRef.get();
        if (view == null) {
            request.cancel();
            return true;
        }

        request.action.run();
        request.attempts++;

        // Keep listening while the view still has a pending key, for at most 90 frames.
        Object pendingKey = view.getTag(R.id.image_art);
        // A key that is missing, not a String, or empty ends the wait, as does reaching 90
        // attempts.
        boolean keepWaiting = pendingKey instanceof String
                && !((String) pendingKey).isEmpty()
                && request.attempts < 90;
        if (!keepWaiting) {
            request.cancel();
        }
        return true;
    }
}
