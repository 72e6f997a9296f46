/*
 * Drives shimmer animation on the main thread by invalidating every registered drawable, then
 * posting itself again 48 ms later. Drawables are held weakly, so collected ones drop out on their
 * own. The scheduled flag stops register from posting a second tick, and the loop ends once the
 * set is empty.
 */
package app.image;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class ShimmerAnimator implements Runnable {
    public final Handler handler =
            new Handler(Looper.getMainLooper());
    public final WeakHashMap<ShimmerDrawable, Boolean> drawables =
            new WeakHashMap<>();
    public boolean scheduled;

    public void register(ShimmerDrawable drawable) {
        synchronized (drawables) {
            drawables.put(drawable, Boolean.TRUE);
            if (!scheduled) {
                scheduled = true;
                handler.postDelayed(this, 48L);
            }
        }
    }

    @Override
    public void run() {
        List<ShimmerDrawable> current;
        synchronized (drawables) {
            if (drawables.isEmpty()) {
                scheduled = false;
                return;
            }
            // Keys are copied under the lock so invalidation runs without holding it; each
            // invalidateSelf re-registers a visible drawable, which takes the same lock.
            current = new ArrayList<>(drawables.keySet());
        }

        for (ShimmerDrawable drawable : current) {
            drawable.invalidateSelf();
        }

        synchronized (drawables) {
            scheduled = !drawables.isEmpty();
            if (scheduled) {
                handler.postDelayed(this, 48L);
            }
        }
    }
}
