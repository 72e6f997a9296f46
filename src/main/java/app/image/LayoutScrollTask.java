/*
 * A Runnable whose kind picks the action on one LinearLayout. Kinds 0 through 4 reset the layout
 * through TextFactory. Any other kind finds the enclosing ScrollView through SearchTab and scrolls
 * it back to the top. The attach, layout-change, scroll and pre-draw listeners in this package
 * post or run it.
 */
package app.image;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.text.TextFactory;
import app.keypad.SearchTab;

public final class LayoutScrollTask implements Runnable {
    public final int kind;
    public final LinearLayout layout;

    public LayoutScrollTask(LinearLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                TextFactory.resetLayout(this.layout);
                return;
            }
            case 1: {
                TextFactory.resetLayout(this.layout);
                return;
            }
            case 2: {
                TextFactory.resetLayout(this.layout);
                return;
            }
            case 3:
                TextFactory.resetLayout(this.layout);
                return;
            case 4: {
                TextFactory.resetLayout(this.layout);
                return;
            }
            default: {
                // When no ScrollView is found, the task does nothing.
                ScrollView scrollView = SearchTab.findScrollView(this.layout);
                if (scrollView != null) {
                    // The horizontal offset is kept; only the vertical scroll returns to 0.
                    scrollView.scrollTo(scrollView.getScrollX(), 0);
                }
            }
        }
    }
}
