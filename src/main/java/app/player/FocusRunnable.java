package app.player;

import android.view.View;

/** Requests focus for a view once it is attached (posted right after the view is added). */
public final class FocusRunnable implements Runnable {
    public final View view;

    public FocusRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.requestFocus();
    }
}
