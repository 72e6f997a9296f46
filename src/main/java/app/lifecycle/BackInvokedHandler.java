/*
 * Back callback for the main activity that uses up a one-shot skip flag, otherwise lets the
 * activity handle in-app navigation, and finishes the activity when nothing handled the press.
 */
package app.lifecycle;

import android.window.OnBackInvokedCallback;

import com.peldevia.tvbox.MainActivity;

public final class BackInvokedHandler implements OnBackInvokedCallback {
    public final MainActivity activity;

    public BackInvokedHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        MainActivity activity = this.activity;
        BackState backState = activity.backState;
        // A pending skip swallows exactly this back press and then clears itself.
        if (backState.ignoreNextBack) {
            backState.ignoreNextBack = false;
        } else {
            if (activity.handleBackNavigation()) {
                return;
            }
            backState.exitRequested = false;
            backState.ignoreNextBack = false;
            activity.finish();
        }
    }
}
