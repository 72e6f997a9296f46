/*
 * A Runnable that redraws a BrowsePage's load-more footer from the stored views and page state.
 * Every mode calls updateLoadMoreFooter with the same arguments; mode 1 first marks the page as no
 * longer loading.
 */
package app.focus;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.api.ApiClient;

public final class PanelRefreshRunnable implements Runnable {
    public final int mode;
    public final BrowsePage owner;
    public final PageWindow state;
    public final Context context;
    public final ApiClient listener;
    public final ScrollView scrollView;
    public final LinearLayout primaryLayout;
    public final LinearLayout secondaryLayout;

    public PanelRefreshRunnable(final ApiClient listener, final BrowsePage owner, final PageWindow state, final Context context, final LinearLayout primaryLayout, final LinearLayout secondaryLayout, final ScrollView scrollView) {
        // The first constructor always makes mode 1, so a runnable built this way always clears
        // the loading flag.
        this.mode = 1;
        this.owner = owner;
        this.state = state;
        this.context = context;
        this.listener = listener;
        this.scrollView = scrollView;
        this.primaryLayout = primaryLayout;
        this.secondaryLayout = secondaryLayout;
    }

    /**
     * Note the different argument order from the first constructor; callers must match it exactly.
     */
    public PanelRefreshRunnable(final BrowsePage owner, final Context context, final ApiClient listener, final ScrollView scrollView, final LinearLayout primaryLayout, final PageWindow state, final LinearLayout secondaryLayout, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
        this.listener = listener;
        this.scrollView = scrollView;
        this.primaryLayout = primaryLayout;
        this.state = state;
        this.secondaryLayout = secondaryLayout;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.updateLoadMoreFooter(context, listener, scrollView, primaryLayout, state, secondaryLayout);
                return;
            case 1:
                // Loading is cleared before the footer update so the footer is drawn from the
                // finished state.
                state.loading = false;
                owner.updateLoadMoreFooter(context, listener, scrollView, primaryLayout, state, secondaryLayout);
                return;
            default:
                owner.updateLoadMoreFooter(context, listener, scrollView, primaryLayout, state, secondaryLayout);
        }
    }
}
