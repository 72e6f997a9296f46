/*
 * dispatch chooses one action by precedence. Mode 3 or busy runs first and clears busy. Otherwise
 * mode 2 or pending runs second and clears pending. Otherwise paused runs the stored callback and
 * clears both paused and pending. If none of these applies, nothing runs. A mode of 0 is treated
 * as 1.
 */
package app.player;

// Runs the action picked by the requested mode or by the set flags, clearing the flag it consumes
public final class DeferredRunner {
    public final ActionRunnable callback;
    public boolean busy;
    public boolean pending;
    public boolean paused;

    public DeferredRunner(ActionRunnable callback) {
        this.callback = callback;
    }

    public final boolean dispatch(int mode, Runnable first, Runnable second) {
        if (mode == 0) {
            mode = 1;
        }
        int action;
        // Example: mode 1 with busy false and pending true gives action 3, so second runs, pending
        // is cleared and true is returned.
        if (mode != 3 && !busy) {
            if (mode != 2 && !pending) {
                if (!paused) {
                    action = 1;
                } else {
                    action = 4;
                }
            } else {
                action = 3;
            }
        } else {
            action = 2;
        }

        if (action == 2) {
            busy = false;
            first.run();
            return true;
        }
        if (action == 3) {
            pending = false;
            second.run();
            return true;
        }
        if (action == 4) {
            paused = false;
            pending = false;
            callback.run();
            return true;
        }
        // false means no runnable ran and no flag changed.
        return false;
    }
}
