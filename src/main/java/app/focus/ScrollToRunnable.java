/*
 * A Runnable that focuses and scrolls to one grid child, posted to run after layout. Mode 0 acts
 * only if the request is still current and the child exists; if the child is missing it reposts
 * itself in mode 1, which hands the request to BrowsePage.scheduleSelect. The two constructors
 * differ only in the mode they set.
 */
package app.focus;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class ScrollToRunnable implements Runnable {
    public final int mode;
    public final int offset;
    public final ScrollView scrollView;
    public final LinearLayout layout;
    public final int position;
    public final PageWindow state;

    public ScrollToRunnable(final PageWindow state, final int position, final int offset, final LinearLayout layout, final ScrollView scrollView) {
        this.mode = 0;
        this.state = state;
        this.position = position;
        this.offset = offset;
        this.layout = layout;
        this.scrollView = scrollView;
    }

    public ScrollToRunnable(final ScrollView scrollView, final LinearLayout layout, final PageWindow state, final int position, final int offset) {
        this.mode = 1;
        this.scrollView = scrollView;
        this.layout = layout;
        this.state = state;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final PageWindow state = this.state;
                final int position = this.position;
                final int offset = this.offset;
                // Stale requests are dropped: with a state, its totalCount must equal position,
                // and offset must be negative or equal markedIndex. For example totalCount 3,
                // position 3, offset -1 goes ahead; totalCount 4 does nothing.
                if (state == null || state.totalCount == position && (offset < 0 || state.markedIndex == offset)) {
                    final LinearLayout view = layout;
                    final GridLayout grid = BrowsePage.findGrid(view);
                    // With no grid found under the layout, nothing happens and nothing is
                    // reposted.
                    if (grid != null) {
                        final ScrollView scrollView = this.scrollView;
                        if (position >= 0 && position < grid.getChildCount()) {
                            final View child = grid.getChildAt(position);
                            if (state != null) {
                                // The target index is recorded on the state before focusing, so it
                                // is in place when focusAndScroll runs.
                                state.setTargetIndex(offset);
                            }
                            BrowsePage.focusAndScroll(scrollView, view, state, grid, child, offset);
                        } else {
                            // If the child is missing, this reposts in mode 1 (second
                            // constructor), which retries through scheduleSelect instead of this
                            // branch.
                            view.post(new ScrollToRunnable(scrollView, view, state, position, offset));
                        }
                    }
                }
                return;
            }
            default:
                BrowsePage.scheduleSelect(this.state, this.position, this.offset, this.layout, this.scrollView);
        }
    }
}
