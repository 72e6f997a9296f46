/*
 * Runnable that sets its TextView to VISIBLE when run; all three switch branches make the same
 * call, so mode does not change the result.
 */
package app.player;

import android.widget.TextView;

public final class VisibilityTask implements Runnable {
    public final int mode;
    public final TextView v;

    public VisibilityTask(TextView view, int mode) {
        this.mode = mode;
        this.v = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Argument 0 is View.VISIBLE.
                v.setVisibility(0);
                break;
            case 1:
                v.setVisibility(0);
                break;
            default:
                v.setVisibility(0);
                break;
        }
    }
}
